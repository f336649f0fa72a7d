<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="mark">-</xsl:param>
  <xsl:template match="/">
    <summary><name><xsl:value-of select="doc/title"/><xsl:value-of select="$mark"/></name><paragraphs><xsl:value-of select="count(//p)"/></paragraphs></summary>
  </xsl:template>
</xsl:stylesheet>
