/*
 * Reads one process stream to its end on its own thread and keeps the whole text as a string.
 * Another thread polls isFinished and then reads the text with getProcessOutput.
 */
package com.quaberex.opentools.command;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * reads data from Perforce executable
 *
 */
public class ProcessReader implements Runnable {
	private BufferedInputStream _in= null;
    private String _input = "";
    // volatile: another thread polls it, and sees _input once it reads true
    private volatile boolean _finished = false;

    public ProcessReader(InputStream in) {
        _in = new BufferedInputStream(in);
    }
    public synchronized String getProcessOutput() {
        return _input;
    }
    public boolean isFinished() {
        return _finished;
    }
    
    public void run() {

        StringBuffer input = new StringBuffer("");
        byte[] buffer = new byte[256];
        try {
            String tmp = "";
            int count;
            // Stops at end of stream, where read returns -1.
            while ((count = _in.read(buffer)) > 0) {
            	tmp = new String(buffer, 0, count);
                if (tmp != null && !tmp.equals(""))
                	input.append(tmp);
            }
            _input = input.toString();
        } catch (IOException ioe) {
            System.out.println("Error reading data from process!" + System.getProperty("line.separator") + ioe);
        } finally {
            // Set in finally, so an IOException still ends the poller's wait. The output then
            // stays empty.
            _finished = true;
        }
    }
}
