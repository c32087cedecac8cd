/*
 * Callbacks for a start event, an attached view and a stop event.
 */
package lanrivel;

import android.view.View;

public interface SignalListener {
    void onStart();

    void onViewAttached(View view);

    void onStop();
}
