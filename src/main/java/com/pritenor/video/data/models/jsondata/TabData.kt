/*
 * Holds a list of Tabs that starts empty; the list can change, but the reference cannot.
 */
package com.pritenor.video.data.models.jsondata

class TabData {
    val tabs = ArrayList<Tabs>()
}
