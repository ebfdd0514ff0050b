// Stand-in for the Massive SDK, which no registry reached here serves.
package com.joinmassive.sdk;

public enum MassiveServiceType { Foreground }
