/*
 * Extends the bridge library's Interaction type without adding any members.
 */
package com.pritenor.video.jsbridge

import me.dradeto.jsbridge.ui.Interaction

interface CustomInteraction : Interaction {

}
