// Stand-in for ListAppFragment of the maker's cross-promotion library (com.ralretia.libgocross),
// which is not served: a plain list of the apps stored through AppDao_Impl, lowest priority first.
// The maker's server that fills the storage is not rebuilt, so nothing stored shows an empty list.
package com.ralretia.libgocross.base

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ralretia.libgocross.database.AppDao
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ralretia.tech.pdfconverter.R

@AndroidEntryPoint(Fragment::class)
class ListAppFragment : Hilt_ListAppFragment(R.layout.fragment_list_app) {
    @Inject
    lateinit var appDao: AppDao

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            val apps = withContext(Dispatchers.IO) { appDao.getAllApp() }
            view.findViewById<ListView>(R.id.lvListApp).adapter = ArrayAdapter(
                view.context, android.R.layout.simple_list_item_1, apps.map { it.appName.orEmpty() }
            )
        }
    }
}
