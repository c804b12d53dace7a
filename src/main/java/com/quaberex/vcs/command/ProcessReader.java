package com.quaberex.vcs.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

	/**
	 * Singleton pair of threads: the static parent reads a process's stdout as normal messages,
	 * its child reads stderr as error messages.
	 */
	public final class ProcessReader extends Thread {
		private BufferedReader m_in = null;
		private BufferedReader m_err = null;
		private volatile boolean m_finished = false;
		private Process m_proc = null;
		private boolean m_running = false;
		private volatile boolean m_ready = false;
		private final MessageFormatter m_format = MessageFormatter.getInstance();
		private static ProcessReader m_reader = new ProcessReader(true);
		private ProcessReader m_errReader = null;
		
		private ProcessReader(boolean isParent) {
			m_running = true;
			
			// The parent reads stdout; a second reader handles stderr
			if (isParent) {
				m_errReader = new ProcessReader(false);
			}
			
			// Each reader starts its thread at construction and idles in wait() until a process is
			// set and interrupt() wakes it.
			start();
		}
		
		public static ProcessReader getInstance(Process proc) {
			if (m_reader == null) {
				m_reader = new ProcessReader(true);
				m_reader.setProcess(proc);
				// the new threads may already be waiting
				m_reader.interrupt();
			}
			else {
				m_reader.setProcess(proc);
				// The existing thread is sleeping in wait(); interrupting it, and through the
				// override its stderr child, makes it pick up the new process.
				m_reader.interrupt();
			}
			
			return m_reader;
		}
		
		private void setProcess(Process proc) {
			
			synchronized (this) {
				m_proc = proc;
				
				// Only the static parent is also m_reader, so this test separates the stdout
				// reader from the stderr reader.
				if (m_reader == this) {
					// Cleared and headed once, before either thread wakes, so neither wipes the
					// other's lines.
					MessageFormatter.clearMessages();
					MessageFormatter.addMessage("The command produced the following messages:");
					m_in = new BufferedReader(new InputStreamReader(m_proc.getInputStream()));
					
					m_errReader.setProcess(proc);
				}
				else {
					m_in = new BufferedReader(new InputStreamReader(m_proc.getErrorStream()));
				}
			}
			
			m_finished = false;
			m_ready =true;		
		}
		
		public boolean isFinished() {
			if (m_reader == this ) {
				// The parent reports only once the stderr reader has drained too, so callers see
				// both streams' messages.
				while (!m_errReader.isFinished()) {
				}
			}
			
			return m_finished;
		}
		
		public static void stopReader() {
			if (m_reader != null) {
				m_reader.m_running = false;
				m_reader.m_errReader.m_running = false;
				
				m_reader.interrupt();
				// the stopped threads read nothing more: the next command gets new ones
				m_reader = null;
			}
		}
		
		public void run() {
			while (this.m_running) {
				if (this.m_ready) {
					String line = "";
					
					try {
						while ((line = m_in.readLine()) != null) {
							if (m_reader == this) {
								MessageFormatter.addMessage(line);
							}
							else {
								MessageFormatter.addErrorMessage(line);
							}
						}
						m_in.close();
					} catch (IOException ioe) {
						// the output is incomplete: the caller sees it as an error
						MessageFormatter.addErrorMessage(ioe.toString());
						System.out.println("[ProcessReader] (run) Error reading data from process!"
								+ System.getProperty("line.separator") + ioe);
					} finally {
						// Runs on end of stream or read error alike, so the reader returns to
						// waiting and isFinished reports true. m_ready is cleared first, so a process
						// set once isFinished is true is not lost.
						m_proc = null;
						m_ready = false;
						m_finished = true;
					}
				}
				else {
					// Sleep until interrupted with a new process
					try {
						synchronized (this) {
							this.wait();
						}
					} catch (InterruptedException ie) {
						System.out.println("[ProcessReader] (run) Waking up ProcessReader");
					}
				}				
			}
		}
		
		public void interrupt() {
			super.interrupt();
			
			if (m_reader == this) {
				m_errReader.interrupt();
			}
		}
	}
