package com.brilaro.wiz.node;

import com.brilaro.wiz.Options;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.root.Head;
import com.brilaro.wiz.root.Tag;
import com.brilaro.wiz.root.TagList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node which contains the heads, tags and tag lists of a wiz.
 */
public final class NodeWizMeta extends AbsNode {

    /**
     * Immutable snapshot of heads, tags and tag lists. The lists cannot be modified but the
     * elements are shared.
     */
    public static final class WizMeta {
        private final List<Head> heads;
        private final List<TagList> tagLists;
        private final List<Tag> tags;

        private WizMeta(List<Head> heads, List<TagList> tagLists, List<Tag> tags) {
            this.heads = heads;
            this.tagLists = tagLists;
            this.tags = tags;
        }

        /**
         * Creates a new WizMeta from the given members. The members are
         * only copied and their referenced objects will be
         * shared within the collection of this instance.
         *
         * @param heads    the heads
         * @param tagLists the tag lists
         * @param tags     the tags
         * @return the new WizMeta instance
         */
        public static WizMeta create(List<Head> heads, List<TagList> tagLists, List<Tag> tags) {
            return new WizMeta(Collections.unmodifiableList(new ArrayList<>(heads)), Collections.unmodifiableList(new ArrayList<>(tagLists)), Collections.unmodifiableList(new ArrayList<>(tags)));
        }

        /**
         * Creates a new WizMeta from the heads, tag lists and tags of the given wiz. The referenced
         * objects will be shared within the collection of this instance.
         *
         * @return the new WizMeta instance
         */
        public static WizMeta create(Wiz wiz) throws IOException {

            // Each name is resolved through the wiz, so the result follows the order of the name
            // lists returned by wiz.
            List<Head> heads = new ArrayList<>();
            for (String name : wiz.getHeads()) {
                heads.add(wiz.getHead(name));
            }

            List<TagList> tagLists = new ArrayList<>();
            for (String name : wiz.getTagLists()) {
                tagLists.add(wiz.getTagList(name));
            }

            List<Tag> tags = new ArrayList<>();
            for (String name : wiz.getTags()) {
                tags.add(wiz.getTag(name));
            }
            return new WizMeta(Collections.unmodifiableList(heads), Collections.unmodifiableList(tagLists), Collections.unmodifiableList(tags));
        }

        /**
         * Sections are read in the order heads, tags, tag lists, which must match write even
         * though the constructor takes tag lists before tags.
         */
        public static WizMeta read(Options options, DataInput dataInput) throws IOException {
            int version = dataInput.readInt();
            if (version != 1) {
                throw new IOException("unsupported version: " + version + " expected: 1");
            }

            //heads
            int num = readCount(dataInput);
            List<Head> heads = new ArrayList<>();
            for (int i = 0; i < num; i++) {
                heads.add(Head.read(options, dataInput));
            }

            //tags
            num = readCount(dataInput);
            List<Tag> tags = new ArrayList<>();
            for (int i = 0; i < num; i++) {
                tags.add(Tag.read(options, dataInput));
            }

            //tag lists
            num = readCount(dataInput);
            List<TagList> tagLists = new ArrayList<>();
            for (int i = 0; i < num; i++) {
                tagLists.add(TagList.read(options, dataInput));
            }

            return new WizMeta(Collections.unmodifiableList(heads), Collections.unmodifiableList(tagLists), Collections.unmodifiableList(tags));
        }

        /**
         * Negative counts are rejected here; a count of 0 yields an empty list.
         */
        private static int readCount(DataInput dataInput) throws IOException {
            int num = dataInput.readInt();
            if (num < 0) {
                throw new IOException("invalid number of entries: " + num);
            }
            return num;
        }

        public List<Head> getHeads() {
            return heads;
        }

        public List<Tag> getTags() {
            return tags;
        }

        public List<TagList> getTagLists() {
            return tagLists;
        }

        /**
         * Always writes version 1, the only version read accepts.
         */
        public void write(DataOutput dataOutput) throws IOException {
            int version = 1;
            dataOutput.writeInt(version);

            //heads
            dataOutput.writeInt(heads.size());
            for (Head h : heads) {
                h.write(dataOutput);
            }

            //tags
            dataOutput.writeInt(tags.size());
            for (Tag t : tags) {
                t.write(dataOutput);
            }

            //tag lists
            dataOutput.writeInt(tagLists.size());
            for (TagList t : tagLists) {
                t.write(dataOutput);
            }
        }
    }

    private WizMeta wizMeta;

    void initMeta(WizMeta wizMeta) {
        this.wizMeta = wizMeta;
    }

    @Override
    protected void onWrite(DataOutput dataOutput) throws IOException {
        wizMeta.write(dataOutput);
    }

    @Override
    protected void onRead(DataInput dataInput, int dataLength) throws IOException {
        wizMeta = WizMeta.read(getOptions(), dataInput);
    }

    public WizMeta getWizMeta() {
        return wizMeta;
    }
}
