/*
 * Stand-in for the XT XSLT processor, which no registry serves: settings for loading a
 * document. The stand-in's loader takes none.
 */
package com.jclark.xsl.tr;

public interface LoadContext {
}
