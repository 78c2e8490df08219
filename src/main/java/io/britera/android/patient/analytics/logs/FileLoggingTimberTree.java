/*
 * A Timber tree that writes DEBUG, INFO, WARN and ERROR messages through one Logback logger into a
 * size-rolled file under the app's log directory, instead of to Logcat. Constructing it resets the
 * logger's Logback context and attaches a fresh rolling file appender. log() then routes each
 * Timber call to that logger. rollover() lets the uploader close off the current file so its
 * contents move to the archive directory.
 */
package io.britera.android.patient.analytics.logs;

import android.util.Log;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.rolling.FixedWindowRollingPolicy;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeBasedTriggeringPolicy;

import java.io.File;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

public final class FileLoggingTimberTree extends Timber.DebugTree {
    private static final String FILE_LOGGING_APPENDER_NAME = "FileLoggingTreeAppender";
    private static final int MAX_NUMBER_OF_LOG_FILES = 4;

    public FileLoggingTimberTree() {
        initLogger(getLogger());
    }

    private static void initLogger(Logger logger) {
        final LoggerContext loggerContext = logger.getLoggerContext();
        // Resetting drops appenders already on the context. Building another tree therefore
        // replaces the file appender instead of adding a second one that writes to the same file.
        loggerContext.reset();
        logger.addAppender(createAppender(loggerContext));
    }

    /**
     * logs/latest.log is the current file. On rollover it becomes archive/britera-1.log, older
     * files shift up to britera-4.log, and anything older is dropped.
     */
    private static Appender<ILoggingEvent> createAppender(LoggerContext loggerContext) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(loggerContext);
        // The level is padded to five characters and followed by thread and message, for example
        // "INFO  [main]: Tag:42: text".
        encoder.setPattern("%-5level [%thread]: %message%n");
        encoder.start();

        RollingFileAppender<ILoggingEvent> rollingFileAppender = new RollingFileAppender<>();
        rollingFileAppender.setPrudent(false);
        rollingFileAppender.setName(FILE_LOGGING_APPENDER_NAME);
        rollingFileAppender.setFile(new File(LogFileSystemUtils.getLogDirectory(), "latest.log").getAbsolutePath());

        FixedWindowRollingPolicy rollingPolicy = new FixedWindowRollingPolicy();
        rollingPolicy.setMinIndex(1);
        rollingPolicy.setMaxIndex(MAX_NUMBER_OF_LOG_FILES);
        rollingPolicy.setFileNamePattern(
                new File(LogFileSystemUtils.getLogArchiveDirectory(), "britera-%i.log").getAbsolutePath());
        // The policy needs its parent appender to find the active file. Each policy is wired and
        // started before the appender itself starts.
        rollingPolicy.setParent(rollingFileAppender);
        rollingPolicy.setContext(loggerContext);
        rollingFileAppender.setRollingPolicy(rollingPolicy);
        rollingPolicy.start();

        SizeBasedTriggeringPolicy<ILoggingEvent> triggeringPolicy = new SizeBasedTriggeringPolicy<>();
        // When latest.log reaches about 5MB, a rollover is triggered. With four archive slots,
        // roughly 25 MB is kept on disk in total.
        triggeringPolicy.setMaxFileSize("5MB");
        triggeringPolicy.setContext(loggerContext);
        rollingFileAppender.setTriggeringPolicy(triggeringPolicy);
        triggeringPolicy.start();

        rollingFileAppender.setContext(loggerContext);
        rollingFileAppender.setEncoder(encoder);
        rollingFileAppender.start();

        return rollingFileAppender;
    }

    static Logger getLogger() {
        return (Logger) LoggerFactory.getLogger(FileLoggingTimberTree.class);
    }

    /**
     * Forces the active file into archive/britera-1.log even below the size limit. If the named
     * appender isn't attached, for example after another context reset, nothing happens.
     */
    void rollover() {
        Appender<ILoggingEvent> appender = getLogger().getAppender(FILE_LOGGING_APPENDER_NAME);
        if (appender instanceof RollingFileAppender) {
            ((RollingFileAppender<ILoggingEvent>) appender).rollover();
        }
    }

    @Override protected String createStackElementTag(StackTraceElement element) {
        return super.createStackElementTag(element) + ":" + element.getLineNumber();
    }

    @Override protected void log(int priority, String tag, String message, Throwable error) {
        // VERBOSE is dropped. Priorities outside the four cases below, such as ASSERT, match no
        // case and aren't written either.
        if (priority == Log.VERBOSE) {
            return;
        }
        if (StringUtils.isNotBlank(tag)) {
            message = tag + ": " + message;
        }

        Logger logger = getLogger();
        switch (priority) {
            case Log.DEBUG:
                logger.debug(message);
                break;

            case Log.INFO:
                logger.info(message);
                break;

            case Log.WARN:
                logger.warn(message);
                break;

            case Log.ERROR:
                logger.error(message);
                break;
        }
    }
}
