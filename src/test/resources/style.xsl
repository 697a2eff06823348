<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/doc"><out/></xsl:template>
  <xsl:template match="sec/sec | note"><xsl:apply-templates/></xsl:template>
  <xsl:template name="named"/>
</xsl:stylesheet>
