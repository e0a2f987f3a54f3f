/*
 * Holds one selectable sound: a title that NoiseMachine matches, a drawable id and a description.
 */
package nl.zallabex.whitenoisemachine;

public class NoiseType {

    String title;
    String description;
    int img;

    public NoiseType(String title, int img, String description) {
        this.title = title;
        this.description = description;
        this.img = img;
    }
}
