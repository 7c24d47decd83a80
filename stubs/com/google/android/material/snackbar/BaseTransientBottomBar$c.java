// Stand-in for Material's snackbar callback: the bar that g_2 shows (a) and dismisses (b).
package com.google.android.material.snackbar;

public interface BaseTransientBottomBar$c extends g_2.b_2 {
}
