/* Stand-in for HoloEverywhere 1.6's SparseArray: Android's own under HoloEverywhere's name. */
package org.holoeverywhere.util;

public class SparseArray<E> extends android.util.SparseArray<E> {
}
