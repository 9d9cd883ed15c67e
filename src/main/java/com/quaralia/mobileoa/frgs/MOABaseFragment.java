package com.quaralia.mobileoa.frgs;

/**
 * 同 {@link com.quaralia.mobileoa.actys.MOABaseFragment}
 */
public class MOABaseFragment extends com.quaralia.mobileoa.actys.MOABaseFragment {
}
