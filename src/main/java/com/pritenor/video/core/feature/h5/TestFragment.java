package com.pritenor.video.core.feature.h5;

/**
 * A channel tab for trying pages out: an H5Fragment under its own type.
 */
public class TestFragment extends H5Fragment {
}
