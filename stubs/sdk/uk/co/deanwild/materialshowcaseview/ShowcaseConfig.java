/*
 * Stand-in for MaterialShowcaseView (uk.co.deanwild.materialshowcaseview), a UI library that no
 * registry serves. Settings shared by the showcases of a sequence.
 */
package uk.co.deanwild.materialshowcaseview;

/**
 * Settings applied to each showcase of a MaterialShowcaseSequence.
 */
public class ShowcaseConfig {

    private long delay = -1;

    /**
     * Sets the delay before each showcase appears.
     *
     * @param delay the delay in milliseconds
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
