/*
 * Lists the camera behaviours the tracking map can switch between.
 */
package com.ixmerix.courier.ui.screens.tracking

internal enum class CameraMode { Initial, Overview2d, Recenter2d, RecenterFocus, Follow3d, Follow3dInstant }
