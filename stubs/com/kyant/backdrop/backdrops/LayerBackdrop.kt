/*
 * Stand-in for the backdrop library's LayerBackdrop (not served for the desktop). The bottom chrome
 * only takes one as a parameter and draws nothing from it, so it carries nothing.
 */
package com.kyant.backdrop.backdrops

class LayerBackdrop
