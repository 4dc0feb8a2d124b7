// Stand-in for RxLife-Coroutine: rxLifeScope of a LifecycleOwner (closed at ON_DESTROY) and of a ViewModel (closed
// at onCleared, through ViewModel's package-private tag store, hence this package).
package androidx.lifecycle

import com.rxlife.coroutine.RxLifeScope
import java.util.WeakHashMap

private val lifecycleScopes = WeakHashMap<Lifecycle, RxLifeScope>()

val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = lifecycleScopes.getOrPut(lifecycle) {
        RxLifeScope().also {
            lifecycle.addObserver(LifecycleEventObserver { owner, event ->
                if (event == Lifecycle.Event.ON_DESTROY) lifecycleScopes.remove(owner.lifecycle)?.close()
            })
        }
    }

val ViewModel.rxLifeScope: RxLifeScope
    get() = setTagIfAbsent("com.rxlife.coroutine.RxLifeScope", RxLifeScope())
