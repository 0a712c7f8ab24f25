package com.heinrichreimersoftware.materialintro.view.parallax;

/**
 * Stand-in for a view type of material-intro (the library is not served here): the app's copy of
 * its parallax slide fragment (ParallaxSlideFragment) implements it and looks for the first view
 * of this type in its slide. Nothing in the app calls a member of it.
 */
public interface Parallaxable {
}
