package lanrivel;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

public abstract class ServiceClientBase<T extends IInterface> extends com.google.android.gms.common.internal.b_2<T> {
    protected ServiceClientBase(Context context, Looper looper, int id,
            com.google.android.gms.common.internal.b_2.a_2 callbacks,
            com.google.android.gms.common.internal.b_2.b_3 listener, String label) {
        super(context, looper, id, callbacks, listener, null);
    }
}
