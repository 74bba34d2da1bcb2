package com.torvevia.cdz_ext;

/**
 * Describe the minor and major codes convention used for the ExtensionManagementException
 */
public class ExtensionManagementErrors
{
    /**
     * Major and minor codes are separate numbering spaces that both start at NO_ERROR = 0, so a
     * value means something only together with its kind.
     */
    public class MajorCodes
    {
        public final static int NO_ERROR = 0;

        /**
         * Descriptor
         */
        public final static int XML_DECRIPTORS_MGMT_ERROR = 1;
        
        /**
         * Extension instance creation
         */
        public final static int EXTENSION_CREATION_ERROR = 2;
        
        /**
         * Extension instance removal
         */
        public final static int EXTENSION_REMOVAL_ERROR = 3;
        
        private MajorCodes() {
        }
    }
    
    /**
     * Minor codes refine a major code; e.g. a descriptor parsing failure is major 1, minor 1.
     */
    public class MinorCodes
    {
        /**
         * no minor error (default)
         */
        public final static int NO_ERROR = 0;

        //for descriptor parsing and management errors
        public final static int XML_PARSING_ERROR = 1;
        
        //JRE util classes levels exception (for example: NoClassDefFound; etc...)
        public final static int RUNTIME_ENVIRONMENT_ERROR = 2;
        
        private MinorCodes() {
        }
    }
    
    /**
     * Holder of constants only; never instantiated.
     */
    private ExtensionManagementErrors() {
    }
    
}
