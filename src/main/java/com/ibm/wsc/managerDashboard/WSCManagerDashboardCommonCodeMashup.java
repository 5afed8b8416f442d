/*
 * Filters an API's common code output down to entries whose CodeType matches one of two threshold
 * code types, and returns them under a new CommonCodeList root. Each kept entry gains a CSS class
 * name and non-localized copies of its long and short descriptions. Entries with a void CodeType
 * or any other type are left out.
 */
package com.ibm.wsc.managerDashboard;

import com.ibm.wsc.common.mashups.WSCBaseMashup;
import com.sterlingcommerce.baseutil.SCXmlUtil;
import com.sterlingcommerce.ui.web.framework.context.SCUIContext;
import com.sterlingcommerce.ui.web.framework.mashup.SCUIMashupMetaData;
import com.sterlingcommerce.ui.web.framework.utils.SCUIUtils;

import java.util.ArrayList;

import org.w3c.dom.Element;

public class WSCManagerDashboardCommonCodeMashup extends WSCBaseMashup {

    private String CONST_ELEM_CommonCodeList            = "CommonCodeList";
    private String CONST_ELEM_CommonCode                = "CommonCode";

    private String CONST_ATTR_CodeType                  = "CodeType";
    private String CONST_ATTR_CodeName                  = "CodeName";
    private String CONST_ATTR_CodeLongDescription       = "CodeLongDescription";
    private String CONST_ATTR_CodeShortDescription      = "CodeShortDescription";
    private String CONST_ATTR_CssClassName              = "CssClassName";
    /**
     * Fallback CSS class used when an entry's CodeName is void.
     */
    private String defaultClassName                     = "defaultRegionCssClazz";

    // NL means Non-Localized.
    private String CONST_ATTR_NL_CodeLongDescription    = "NonLocalizedCodeLongDescription";
    private String CONST_ATTR_NL_CodeShortDescription   = "NonLocalizedCodeShortDescription";

    /**
     * Only CommonCode entries whose CodeType equals one of these two values reach the returned
     * list.
     */
    private String bopus_thresholdCommonCode = "YCD_TIME_RMN_THRSH";
    private String sfs_thresholdCommonCode = "YCD_TIME_RMN_SFS";


    /**
     * Iterates through the common code list output from the API and create an instance document.
     */
    @Override
    public Element massageOutput( Element outEl,
                                  SCUIMashupMetaData mashupMetaData,
                                  SCUIContext uiContext )
    {
        // The base class processes the output first, and its result replaces outEl for all later
        // reads.
        outEl = super.massageOutput( outEl, mashupMetaData, uiContext );
        // A fresh root is built instead of editing outEl, so filtered-out entries simply never get
        // copied over.
        Element returnElem = SCXmlUtil.createDocument( CONST_ELEM_CommonCodeList ).getDocumentElement();

        ArrayList<Element> commonCodeElms = SCXmlUtil.getElements( outEl, CONST_ELEM_CommonCode );
        for ( Element aCommonCode : commonCodeElms ) {
            String codeType = aCommonCode.getAttribute( CONST_ATTR_CodeType );
            if ( !SCUIUtils.isVoid( codeType ) ) {
                if ( codeType.equals( bopus_thresholdCommonCode ) || codeType.equals( sfs_thresholdCommonCode ) ) {
                    String codeLongDescription = aCommonCode.getAttribute( CONST_ATTR_CodeLongDescription );
                    String codeShortDescription = aCommonCode.getAttribute( CONST_ATTR_CodeShortDescription );
                    String codeName = aCommonCode.getAttribute( CONST_ATTR_CodeName );
                    String cssClassName = getCssClassNameFromDescription( codeName );
                    // Void descriptions become empty strings, so every kept entry carries both
                    // non-localized attributes, even when the source has no description.
                    if ( SCUIUtils.isVoid( codeLongDescription ) ) {
                        codeLongDescription = "";
                    }
                    if ( SCUIUtils.isVoid( codeShortDescription ) ) {
                        codeShortDescription = "";
                    }

                    aCommonCode.setAttribute( CONST_ATTR_CssClassName, cssClassName );
                    // The descriptions are stored again under separate attribute names, keeping
                    // the values exactly as read here.
                    aCommonCode.setAttribute( CONST_ATTR_NL_CodeLongDescription, codeLongDescription );
                    aCommonCode.setAttribute( CONST_ATTR_NL_CodeShortDescription, codeShortDescription );

                    // The entry is changed in place in outEl before being imported, so the source
                    // document also carries the new attributes.
                    SCXmlUtil.importElement( returnElem, aCommonCode );
                }
            }
        }
        // If no entry matches, the result is an empty CommonCodeList element.
        return returnElem;

    }

    /**
     * Example: CodeName "Late" gives "late", and a void CodeName gives "defaultRegionCssClazz".
     */
    private String getCssClassNameFromDescription( String codeName ) {

        String cssClassName = null;

        if ( !SCUIUtils.isVoid( codeName ) ) {
            cssClassName = codeName.toLowerCase();
        } else {

            cssClassName = defaultClassName;
        }
        return cssClassName;
    }
}
