package com.ixvabex.zuhvk.uabeba.pt.reflect;

// The type that Reflect gives a null argument, so that it matches any parameter type.
class NullMarker {
}
