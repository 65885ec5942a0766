/*
 * Holds the repository settings as one object filled by the nested builder. createDefaultV1 sets
 * every builder field, chained setters override single values, and create hands them to the
 * private constructor by position. Every setting is final after construction except the pack
 * logger, which stays null until setPackLogger is called. Repack reads it through getPackLogger
 * whenever it logs an added or removed pack, so it must be set before any repack runs.
 * DataAccessMode holds the access choices for the master index and the stage.
 */
package com.brilaro.wiz;

import com.brilaro.wiz.log.LogFactory;
import com.brilaro.wiz.log.PackLogger;
import com.brilaro.wiz.log.PackLoggerFactory;
import com.brilaro.wiz.node.ARC;
import com.brilaro.wiz.node.ARCFactory;
import com.brilaro.wiz.profiler.ProfilerFactory;

import java.util.concurrent.ExecutorService;

import std.HashCalculator;

public class Options {
    private final ArrayPool arrayPool;
    private final boolean validateBlobChecksums;
    private final HashCalculator.HashAlgorithm hashAlgorithm;
    /**
     * Filled from the constructor argument maxPackFileChunkSize; the default is 131072 bytes.
     */
    private final int maxBlockSize;
    private final float autoCompressionThreshold;
    private final boolean cacheText;
    private final Compression compression;
    private final boolean embeddSingleBlock;
    private final boolean lightWeightStageRead;
    private final boolean multithreaded;
    private final PackLoggerFactory packLoggerFactory;
    /**
     * Neither final nor a constructor argument: it is set later through setPackLogger and is null
     * until then.
     */
    private PackLogger packLogger;

    private final long indexInitialNodes;
    private final int indexInitialFiles;
    private final int maxOpenPackFiles;
    /**
     * Null in the default configuration, where multithreaded is also false.
     */
    private final ExecutorService threadPoolWrite;
    private final DataAccessMode masterIndexMode;
    private final DataAccessMode stageMode;
    private final boolean masterIndexInMemoryRebuild;
    private final boolean repositoryPooling;
    private final boolean fsync;
    private final Profiler profiler;

    private final boolean fullyBufferedNodeWrite;

    private final ARC arc;

    /**
     * Arguments are matched by position only. Many neighbours share a type (a run of booleans, two
     * DataAccessMode values), so a swapped pair in create would still compile but mix up settings.
     */
    private Options(
            ArrayPool arrayPool,
            boolean cacheText,
            HashCalculator.HashAlgorithm hashAlgorithm,
            int maxPackFileChunkSize,
            boolean validateBlobChecksums,
            float autoCompressionThreshold,
            boolean embeddSingleBlock,
            Compression compression,
            boolean multithreaded,
            long indexInitialNodes,
            int indexInitialFiles,
            boolean lightWeightStageRead,
            int maxOpenPackFiles,
            ExecutorService threadPoolWrite,
            boolean repositoryPooling,
            DataAccessMode masterIndexMode,
            boolean fsync,
            boolean masterIndexInMemoryRebuild,
            ARC arc,
            DataAccessMode stageMode,
            Profiler profiler,
            boolean fullyBufferedNodeWrite,
            PackLoggerFactory packLoggerFactory) {

        this.arrayPool = arrayPool;
        this.cacheText = cacheText;
        this.hashAlgorithm = hashAlgorithm;
        // The chunk-size argument is stored under the block-size name used by the getter and the
        // builder setter.
        this.maxBlockSize = maxPackFileChunkSize;
        this.validateBlobChecksums = validateBlobChecksums;
        this.autoCompressionThreshold = autoCompressionThreshold;
        this.embeddSingleBlock = embeddSingleBlock;
        this.compression = compression;
        this.multithreaded = multithreaded;
        this.indexInitialNodes = indexInitialNodes;
        this.indexInitialFiles = indexInitialFiles;
        this.lightWeightStageRead = lightWeightStageRead;
        this.maxOpenPackFiles = maxOpenPackFiles;
        this.threadPoolWrite = threadPoolWrite;
        this.repositoryPooling = repositoryPooling;
        this.masterIndexMode = masterIndexMode;
        this.fsync = fsync;
        this.masterIndexInMemoryRebuild = masterIndexInMemoryRebuild;
        this.arc = arc;
        this.stageMode = stageMode;
        this.profiler = profiler;
        this.fullyBufferedNodeWrite = fullyBufferedNodeWrite;
        this.packLoggerFactory = packLoggerFactory;
    }

    public boolean isFullyBufferedNodeWrite() {
        return fullyBufferedNodeWrite;
    }

    public Profiler getProfiler() {
        return profiler;
    }

    public DataAccessMode getStageMode() {
        return stageMode;
    }

    public ARC getARC() {
        return arc;
    }

    public DataAccessMode getMasterIndexMode() {
        return masterIndexMode;
    }

    public boolean isFsync() {
        return fsync;
    }

    public boolean isMasterIndexInMemoryRebuild() {
        return masterIndexInMemoryRebuild;
    }

    public boolean isRepositoryPooling() {
        return repositoryPooling;
    }

    public ExecutorService getThreadPoolWrite() {
        return threadPoolWrite;
    }

    public int getMaxOpenPackFiles() {
        return maxOpenPackFiles;
    }

    public boolean isLightWeightStageRead() {
        return lightWeightStageRead;
    }

    public int getIndexInitialFiles() {
        return indexInitialFiles;
    }

    public long getIndexInitialNodes() {
        return indexInitialNodes;
    }

    public ArrayPool getArrayPool() {
        return arrayPool;
    }

    public float getAutoCompressionThreshold() {
        return autoCompressionThreshold;
    }

    public boolean isCacheText() {
        return cacheText;
    }

    public Compression getCompression() {
        return compression;
    }

    public boolean isEmbeddSingleBlock() {
        return embeddSingleBlock;
    }

    public HashCalculator.HashAlgorithm getHashAlgorithm() {
        return hashAlgorithm;
    }

    public int getMaxBlockSize() {
        return maxBlockSize;
    }

    public boolean isValidateBlobChecksums() {
        return validateBlobChecksums;
    }

    public boolean isMultithreaded() {
        return multithreaded;
    }

    public PackLoggerFactory getPackLoggerFactory() {
        return packLoggerFactory;
    }

    /**
     * This is the only way a logger enters an instance: the builder keeps only a
     * PackLoggerFactory, so the logger must be set on each Options after create.
     */
    public void setPackLogger(PackLogger packLogger) {
        this.packLogger = packLogger;
    }

    public PackLogger getPackLogger() {
        return packLogger;
    }

    /**
     * Fields never set keep Java defaults (false, 0, 0.0f or null) when create is called on a
     * plain new builder. Every Options built from one builder holds references to the same pool,
     * cache, profiler, executor and factory objects.
     */
    public static final class OptionsBuilder {
        private ArrayPool arrayPool;
        private boolean cacheText;
        private boolean embeddSingleBlock;
        private Compression compression;
        private HashCalculator.HashAlgorithm hashAlgorithm;
        private int maxBlockSize;
        private float autoCompressionThreshold;
        private boolean validateBlobChecksums;
        private boolean multithreaded;
        private long indexInitialNodes;
        private int indexInitialFiles;
        /**
         * Named lightWeightRead here, but it is set by setLightWeightStageRead and passed on as
         * the lightWeightStageRead setting.
         */
        private boolean lightWeightRead;
        private int maxOpenPackFiles;
        private ExecutorService threadPoolWrite;
        private boolean repositoryPooling;
        private boolean masterIndexInMemoryRebuild;
        private boolean fsync;
        private DataAccessMode masterIndexMode;
        private ARC arc;
        private DataAccessMode stageMode;
        private Profiler profiler;
        private boolean fullyBufferedNodeWrite;
        private PackLoggerFactory packLoggerFactory;

        /**
         * Create default configuration.
         *
         * @return builder
         */
        public static OptionsBuilder createDefaultV1() {
            // Sets every builder field, so create right after this yields a complete
            // configuration; setters on the returned builder replace single values.
            OptionsBuilder builder = new OptionsBuilder();
            builder.setCacheText(false);
            builder.setHashAlgorithm(HashCalculator.HashAlgorithm.SHA256);
            // 128 * 1024 = 131072 bytes.
            builder.setMaxBlockSize(128 * 1024);
            builder.setArrayPool(ArrayPoolFactory.createDefaultPool());
            builder.setValidateBlobChecksums(false);
            builder.setAutoCompressionThreshold(0.7f);
            builder.setEmbeddSingleBlock(true);
            builder.setCompression(Compression.SNAPPY);
            builder.setMultithreaded(false);
            builder.setIndexInitialNodes(1000);
            builder.setIndexInitialFiles(500);
            builder.setLightWeightStageRead(true);
            builder.setMaxOpenPackFiles(32);
            builder.setThreadPoolWrite(null);
            builder.setRepositoryPooling(true);
            builder.setMasterIndexMode(DataAccessMode.ON_DISK_MEM_PAGING);
            builder.setFsync(true);
            builder.setMasterIndexInMemoryRebuild(true);
            // The two sizes are 20 * 128 * 1024 = 2621440 and 5 * 128 * 1024 = 655360, which add
            // up to 3276800 bytes.
            builder.setARC(ARCFactory.createPartionedCache(20 * 128 * 1024, 5 * 128 * 1024)); // something about 3 MB
            builder.setStageMode(DataAccessMode.ON_DISK);
            // Uses the empty profiler from ProfilerFactory, so no Profiler is null by default.
            builder.setProfiler(ProfilerFactory.getEmptyProfiler());
            builder.setFullyBufferedNodeWrite(true);
            builder.setPackLoggerFactory(LogFactory.createDefault());
            return builder;
        }

        public OptionsBuilder setPackLoggerFactory(PackLoggerFactory packLoggerFactory) {
            this.packLoggerFactory = packLoggerFactory;
            return this;
        }

        public OptionsBuilder setFullyBufferedNodeWrite(boolean fullyBufferedNodeWrite) {
            this.fullyBufferedNodeWrite = fullyBufferedNodeWrite;
            return this;
        }


        public OptionsBuilder setProfiler(Profiler profiler) {
            this.profiler = profiler;
            return this;
        }

        public OptionsBuilder setStageMode(DataAccessMode stageMode) {
            this.stageMode = stageMode;
            return this;
        }

        public OptionsBuilder setARC(ARC arc) {
            this.arc = arc;
            return this;
        }

        public OptionsBuilder setMasterIndexInMemoryRebuild(boolean masterIndexInMemoryRebuild) {
            this.masterIndexInMemoryRebuild = masterIndexInMemoryRebuild;
            return this;
        }

        public OptionsBuilder setFsync(boolean fsync) {
            this.fsync = fsync;
            return this;
        }

        public OptionsBuilder setMasterIndexMode(DataAccessMode masterIndexMode) {
            this.masterIndexMode = masterIndexMode;
            return this;
        }

        public OptionsBuilder setRepositoryPooling(boolean repositoryPooling) {
            this.repositoryPooling = repositoryPooling;
            return this;
        }

        public OptionsBuilder setThreadPoolWrite(ExecutorService threadPoolWrite) {
            this.threadPoolWrite = threadPoolWrite;
            return this;
        }

        public OptionsBuilder setMaxOpenPackFiles(int maxOpenPackFiles) {
            this.maxOpenPackFiles = maxOpenPackFiles;
            return this;
        }

        public OptionsBuilder setIndexInitialFiles(int indexInitialFiles) {
            this.indexInitialFiles = indexInitialFiles;
            return this;
        }

        public OptionsBuilder setIndexInitialNodes(long indexInitialNodes) {
            this.indexInitialNodes = indexInitialNodes;
            return this;
        }

        public OptionsBuilder setLightWeightStageRead(boolean lightWeightRead) {
            this.lightWeightRead = lightWeightRead;
            return this;
        }

        public OptionsBuilder setMultithreaded(boolean multithreaded) {
            this.multithreaded = multithreaded;
            return this;
        }

        public OptionsBuilder setArrayPool(ArrayPool arrayPool) {
            this.arrayPool = arrayPool;
            return this;
        }

        public OptionsBuilder setAutoCompressionThreshold(float autoCompressionThreshold) {
            this.autoCompressionThreshold = autoCompressionThreshold;
            return this;
        }

        public OptionsBuilder setCacheText(boolean cacheText) {
            this.cacheText = cacheText;
            return this;
        }

        public OptionsBuilder setCompression(Compression compression) {
            this.compression = compression;
            return this;
        }

        public OptionsBuilder setEmbeddSingleBlock(boolean embeddSingleBlock) {
            this.embeddSingleBlock = embeddSingleBlock;
            return this;
        }

        public OptionsBuilder setHashAlgorithm(HashCalculator.HashAlgorithm hashAlgorithm) {
            this.hashAlgorithm = hashAlgorithm;
            return this;
        }

        /**
         * The value lands in maxBlockSize, which create passes into the constructor's
         * maxPackFileChunkSize slot.
         */
        public OptionsBuilder setMaxBlockSize(int maxPackFileChunkSize) {
            this.maxBlockSize = maxPackFileChunkSize;
            return this;
        }

        public OptionsBuilder setValidateBlobChecksums(boolean validateBlobChecksums) {
            this.validateBlobChecksums = validateBlobChecksums;
            return this;
        }

        /**
         * Each call builds a new Options from the current field values and leaves the builder
         * usable; later setter calls affect only later create calls.
         */
        public Options create() {
            return new Options(
                    arrayPool,
                    cacheText,
                    hashAlgorithm,
                    maxBlockSize,
                    validateBlobChecksums,
                    autoCompressionThreshold,
                    embeddSingleBlock,
                    compression,
                    multithreaded,
                    indexInitialNodes,
                    indexInitialFiles,
                    lightWeightRead,
                    maxOpenPackFiles,
                    threadPoolWrite,
                    repositoryPooling,
                    masterIndexMode,
                    fsync,
                    masterIndexInMemoryRebuild,
                    arc,
                    stageMode,
                    profiler,
                    fullyBufferedNodeWrite,
                    packLoggerFactory);
        }


    }

    /**
     * Serves both getMasterIndexMode and getStageMode; the defaults are ON_DISK_MEM_PAGING for the
     * master index and ON_DISK for the stage.
     */
    public enum DataAccessMode {
        ON_DISK,
        IN_MEMORY,
        MMAP,
        ON_DISK_MEM_PAGING
    }
}
