/*
 * Stand-in for the XT XSLT processor, which no registry serves: gives the values of a
 * stylesheet's top-level parameters.
 */
package com.jclark.xsl.tr;

import com.jclark.xsl.om.Name;

public interface ParameterSet {
    Object getParameter(Name name);
}
