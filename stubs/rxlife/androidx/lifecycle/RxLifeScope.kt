// Stand-in for RxLife-Coroutine: rxLifeScope of a LifecycleOwner (cancelled at ON_DESTROY) and of a ViewModel
// (cancelled at onCleared).
package androidx.lifecycle

import com.rxlife.coroutine.RxLifeScope

val LifecycleOwner.rxLifeScope: RxLifeScope
    get() = RxLifeScope(lifecycleScope)

val ViewModel.rxLifeScope: RxLifeScope
    get() = RxLifeScope(viewModelScope)
