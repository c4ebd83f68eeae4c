/*
 * Declares an empty final class that has no members or behavior.
 */
package com.taltalia.app;

public final class TaltaLiaApplication_ComponentTreeDeps {
}
