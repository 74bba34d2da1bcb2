package com.torvevia.cdz_ext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class ExtensionManagementException extends Exception
{
	/**
	 * Added to avoid a warning.
	 * This field is not used
	 */
	private static final long serialVersionUID = 1L;

	private int _minorCode = 0;
	private int _majorCode = 0;
	
	/**
	 * Defaults for the constructor without a cause: an empty stack trace text means no cause was
	 * given.
	 */
	private String _errorMessage = "";
	private String _stackTrace   = "";
	
	/**
	 * Instantiates a ExtensionManagementException Object, giving the error message and major/minor codes
	 * @param message the error message
	 * @param major the major code
	 * @param minor the minor code
	 */
	public ExtensionManagementException( String message, int major, int minor ) {
		super( format( message, major, minor ) );
		_errorMessage = message;
		
        _majorCode = major;
        _minorCode = minor;
	}
	
	public ExtensionManagementException( Throwable throwable, String message, int major, int minor ) {
	    this( message, major, minor );
        
	    _errorMessage = message;
	    _majorCode = major;
	    _minorCode = minor;
	    
	    // The cause is kept only as text; it is not passed to super, so getCause() returns null.
	    _stackTrace = getStackTraceAsString( throwable );
	}

    /**
     * Gets the error stack trace associated to the given Throwable object as a String.
     * If an Exception occurs during the build of the String, an empty String object is returned
     * @param throwable
     * @return the error stack trace of the given object, as a String
     */
    public static String getStackTraceAsString( Throwable throwable ) {
        // A null cause gives "" rather than an exception.
        if( throwable == null ) return "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream( baos, true, "UTF-8" );
            
            throwable.printStackTrace( ps );
            ps.flush();
            
            return new String( baos.toByteArray(), "UTF-8" );
        } 
        catch( Throwable t ) {
            // Any failure while rendering is printed to standard error and yields "", so building
            // the exception does not fail because of it.
            t.printStackTrace();
            return "";
        }
    }
	
    /**
     * Gets the error message (as a String)
     * @param fullTrace Set to true if you want to include in the resulting error message the stack trace of the exception
     * (if there is). Set to false to display the error message only
     * @return the error message
     */
    public String getMessage( boolean fullTrace ) {
        // getMessage() passes false, so the cause's stack trace appears only when asked for
        // explicitly.
        if( !fullTrace ) return _errorMessage;
        
        return _errorMessage + " - Origin Exception Stack Trace : " + _stackTrace;
    }
    
    public String getMessage() {
        return getMessage(false);
    }
    
	/**
	 * Gets the minor error code
	 * @return the minor error code
	 */
	public int getMinorCode() {
		return _minorCode;
	}
	
	/**
	 * Gets the major error code
	 * @return the major error code
	 */
	public int getMajorCode() {
		return _majorCode;
	}
	
	/**
	 * Unlike getMessage(), this keeps the codes, e.g.
	 * "com.torvevia.cdz_ext.ExtensionManagementException : load failed (major=1, minor=1)"
	 * where getMessage() gives "load failed".
	 */
	public String toString() {
		return format( _errorMessage, _majorCode, _minorCode );
	}
	
	public String getStackTraceAsString() {
	    return _stackTrace;
	}
	
	/**
	 * Builds a String object from the given parameters
	 * @param message the error message
	 * @param major the major code
	 * @param minor the minor code
	 * @return the formatted error description
	 */
	private static String format( String message, int major, int minor ) {
		return ExtensionManagementException.class.getName() + " : "+message+" (major="+major+", minor="+minor+")"; 
	}
}
