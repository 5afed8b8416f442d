/*
 * Stand-in for the host's log category: hands on to SLF4J; verbose is SLF4J's trace level,
 * timers are logged at debug with their elapsed time.
 */
package com.yantra.yfc.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Timers are keyed by name per object; instance() makes a new one each call; repeating beginTimer
 * restarts the clock, an unmatched endTimer logs nothing.
 */
public class YFCLogCategory {

	private final Logger logger;
	private final Map<String, Long> timers = new ConcurrentHashMap<String, Long>();

	private YFCLogCategory(Logger logger) {
		this.logger = logger;
	}

	public static YFCLogCategory instance(String name) {
		return new YFCLogCategory(LoggerFactory.getLogger(name));
	}

	public static YFCLogCategory instance(Class<?> cls) {
		return new YFCLogCategory(LoggerFactory.getLogger(cls));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isVerboseEnabled() {
		return logger.isTraceEnabled();
	}

	public boolean isTimerEnabled() {
		return logger.isDebugEnabled();
	}

	public void debug(Object message) {
		logger.debug(String.valueOf(message));
	}

	public void verbose(Object message) {
		logger.trace(String.valueOf(message));
	}

	public void error(Object message) {
		if (message instanceof Throwable) {
			logger.error(((Throwable) message).getMessage(), (Throwable) message);
		} else {
			logger.error(String.valueOf(message));
		}
	}

	public void beginTimer(String name) {
		timers.put(name, System.currentTimeMillis());
	}

	public void endTimer(String name) {
		Long start = timers.remove(name);
		if (start != null) {
			logger.debug("{}: {} ms", name, System.currentTimeMillis() - start);
		}
	}
}
