/*
 * Callback that receives the previous and the new TrackController view mode.
 */
package app.monitoring.callbacks;

import app.monitoring.callbacks.TrackController.ViewMode;

public interface ViewModeListener {
    void onModeChanged(ViewMode oldMode, ViewMode newMode);
}
