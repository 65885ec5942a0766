/*
 * Sets up logging once at startup. setup stops the shared logback context, builds a file appender
 * and a logcat appender, and attaches both to the root logger at the level mapped from an
 * android.util.Log constant. It returns an instance that holds the log file. That instance can
 * route Lang print output to a logger named "println", list the log file, and give a crash-report
 * collector that imports the file.
 */
package de.brilaro.slf4jandroidlogback;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;
import std.Lang;
import std.services.services.ServiceCrashDataCollector;

/**
 * The app's logging: slf4j through logback-android to logcat and to a log file in the app's
 * files directory, which crash reports and the developer console hand on.
 */
public class Logback {
    private static final String PATTERN = "%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    private final File mLogFile;

    private Logback(File logFile) {
        mLogFile = logFile;
    }

    /**
     * Sends all logging at or above the android.util.Log level to logcat and to fileName.
     */
    public static Logback setup(Context context, String fileName, int androidLogLevel) {
        File logFile = new File(context.getFilesDir(), fileName);
        LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Stopping the context resets its current configuration, so appenders and levels set
        // before this call do not stay active next to the ones added below.
        lc.stop();

        PatternLayoutEncoder fileEncoder = new PatternLayoutEncoder();
        fileEncoder.setContext(lc);
        fileEncoder.setPattern(PATTERN);
        // Each encoder and appender is started only after its setters, so it takes up the context,
        // pattern and file given to it.
        fileEncoder.start();
        FileAppender<ILoggingEvent> file = new FileAppender<>();
        file.setContext(lc);
        file.setFile(logFile.getAbsolutePath());
        // Appending keeps the lines of earlier runs in the same file.
        file.setAppend(true);
        file.setEncoder(fileEncoder);
        file.start();

        PatternLayoutEncoder logcatEncoder = new PatternLayoutEncoder();
        logcatEncoder.setContext(lc);
        // Logcat records its own time and priority, so this pattern adds only thread and message,
        // unlike the file pattern.
        logcatEncoder.setPattern("[%thread] %msg%n");
        logcatEncoder.start();
        LogcatAppender logcat = new LogcatAppender();
        logcat.setContext(lc);
        logcat.setEncoder(logcatEncoder);
        logcat.start();

        Logger root = lc.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        root.setLevel(toLevel(androidLogLevel));
        root.addAppender(file);
        root.addAppender(logcat);
        return new Logback(logFile);
    }

    /**
     * VERBOSE maps to TRACE, and DEBUG, INFO and WARN map to their namesakes. ERROR, ASSERT and
     * any other value fall to ERROR.
     */
    private static Level toLevel(int androidLogLevel) {
        switch (androidLogLevel) {
            case android.util.Log.VERBOSE:
                return Level.TRACE;
            case android.util.Log.DEBUG:
                return Level.DEBUG;
            case android.util.Log.INFO:
                return Level.INFO;
            case android.util.Log.WARN:
                return Level.WARN;
            default:
                return Level.ERROR;
        }
    }

    /** Routes Lang.print/println into the log too. */
    public Logback forwardPrintln() {
        // Both print and println log one info line, so print's missing line break makes no
        // difference in the log.
        org.slf4j.Logger logger = LoggerFactory.getLogger("println");
        Lang.setPrintFacade(new Lang.PrintFacade() {
            @Override
            public void print(String format, Object... objects) {
                logger.info(Lang.format(format, objects));
            }

            @Override
            public void println(String format, Object... objects) {
                logger.info(Lang.format(format, objects));
            }
        });
        return this;
    }

    /** The log files, newest first. */
    public List<File> getLogs() {
        // Only one file is written, so the list always has one element.
        return Collections.singletonList(mLogFile);
    }

    /** Adds a copy of the log file to a crash report. */
    public ServiceCrashDataCollector.DataCollector getDataCollector() {
        return ctx -> {
            // Skips the import when no regular file exists at that path.
            if (mLogFile.isFile()) {
                ctx.importFile(mLogFile.getName(), mLogFile, false);
            }
        };
    }
}
