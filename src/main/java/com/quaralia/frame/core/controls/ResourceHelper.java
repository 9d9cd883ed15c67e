package com.quaralia.frame.core.controls;

import com.quaralia.frame.core.resource.ThemeResources;

public class ResourceHelper extends ThemeResources {
}
