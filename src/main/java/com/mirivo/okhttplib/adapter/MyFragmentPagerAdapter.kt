package com.mirivo.okhttplib.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**********************************
 * 文件描述：ViewPager的Fragment适配器，只有当前页面会走到onResume
 **********************************/
class MyFragmentPagerAdapter @JvmOverloads constructor(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String>? = null
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles?.getOrNull(position)

    //以Fragment实例区分页面，重新设置页面后不会复用旧的Fragment
    override fun getItemId(position: Int): Long = System.identityHashCode(fragments[position]).toLong()
}
