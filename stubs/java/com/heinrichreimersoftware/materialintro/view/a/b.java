package com.heinrichreimersoftware.materialintro.view.a;

/**
 * Stand-in for a view type of material-intro, minified as materialintro.view.a.b (the library is
 * not served here): the app's copy of its slide fragment (view.a.a_2) implements it and looks for
 * the first view of this type in its slide. Nothing in the app calls a member of it.
 */
public interface b {
}
