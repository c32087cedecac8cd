/*
 * Abstract base for Google Play services clients: it hands the context, looper, service id and
 * both connection callbacks to BaseGmsClient, and passes null as the final constructor argument.
 */
package lanrivel;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

public abstract class ServiceClientBase<T extends IInterface> extends com.google.android.gms.common.internal.BaseGmsClient<T> {
    protected ServiceClientBase(Context context, Looper looper, int id,
            com.google.android.gms.common.internal.BaseGmsClient.BaseConnectionCallbacks callbacks,
            com.google.android.gms.common.internal.BaseGmsClient.BaseOnConnectionFailedListener listener, String label) {
        super(context, looper, id, callbacks, listener, null);
    }
}
