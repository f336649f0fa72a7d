/*
 * Stand-in for the XT XSLT processor, which no registry serves: the output settings handed to
 * Result.start. The stand-in passes none.
 */
package com.jclark.xsl.tr;

public interface OutputMethod {
}
