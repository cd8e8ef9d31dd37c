/*
 * A single callback with no arguments or result, invoked through execute.
 */
package com.gn.codebase.a;

public interface ActionCallback
{
    void execute();
}
