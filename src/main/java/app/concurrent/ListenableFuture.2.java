package app.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract interface ListenableFuture<V> extends Future<V>
{
	public abstract void addListener(Runnable listener, Executor executor);
}
