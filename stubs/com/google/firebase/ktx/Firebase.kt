// Stand-in for the Firebase Kotlin entry point (com.google.firebase.ktx.Firebase, not served here):
// the receiver of the Firebase.analytics extension.
package com.google.firebase.ktx

object Firebase
