/*
 * Callback that moves a multi-step sequence on to its next stage.
 */
package fentelin;

public interface StageListener {
    public abstract void advanceStage();
}
