<?xml version="1.0"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/book">
    <html><xsl:apply-templates/></html>
  </xsl:template>
  <xsl:template match="chapter/title | section/title">
    <h2><xsl:value-of select="."/></h2>
  </xsl:template>
  <xsl:template name="footer">
    <hr/>
  </xsl:template>
</xsl:stylesheet>
