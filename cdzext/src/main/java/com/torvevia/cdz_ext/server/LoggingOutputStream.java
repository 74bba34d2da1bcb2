/*
 * Collects bytes written to it and, on each flush, passes the buffered text to a trace event as
 * one line, then empties the buffer.
 */
package com.torvevia.cdz_ext.server;

import com.sap.tracelog.EventInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

class LoggingOutputStream extends ByteArrayOutputStream {

		private String lineSeparator;
		private EventInfo event;
		
		public LoggingOutputStream(EventInfo event){
			this.event = event;
			lineSeparator = System.getProperty("line.separator");
		}
		public void flush() throws IOException{
			synchronized(this){
				super.flush();
				String record=this.toString();
				super.reset();
				// A flush of nothing, or of only the line separator, logs nothing; the buffer has
				// already been reset either way.
				if(record.length()==0 || record.equals(lineSeparator)){
					//skip empty lines
					return;
				}else{
					this.event.println(record);
				}
			}
		}
	}
