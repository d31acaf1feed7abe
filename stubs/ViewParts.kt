// Stand-in for the host IDE's view header and status bar.
package fleet.frontend.ui.navigation

import fleet.frontend.navigation.ViewEntity

fun viewHeaderView(view: ViewEntity<*>, state: Any?, isPreviewView: Boolean) = view.headerRenderer(state, isPreviewView, null)

fun viewStatusBarView(view: ViewEntity<*>) = view.statusBarRenderer()
