/*
 * Holds tree nodes converted from a list of tree entries, converting each entry only when it is
 * first read. Index and key reads convert and cache a single slot, while iteration and every
 * modifying call first convert all remaining slots and set a flag, after which calls go straight
 * to the superclass. Until then slot i stays paired with source element i. MyConverter turns blob
 * and tree entries into nodes and builds lookup entries back from nodes.
 */
package com.brilaro.wiz.tree;

import com.brilaro.wiz.Hash;
import com.brilaro.wiz.NodeReader;

import java.util.Comparator;
import java.util.Iterator;

import std.BinaryArrayList;
import std.Panic;

/**
 * Wraps a given list and converts its elements to another representation on demand. Any
 * modifying access converts all remaining elements first.
 */
class LazyBinaryConverterList<T, Other> extends BinaryArrayList<T> {

    /**
     * The reverse direction is only used by getElement to find a key's matching entry in the
     * unconverted source.
     */
    interface LazyConverter<Other, T> {


        /**
         * Converts a source into another presentation.
         */
        T convert(Other t);

        /**
         * Converts the element into its source representation.
         */
        Other reverseConvert(T elem);
    }


    static BinaryArrayList<MergeTree.TreeNode> wrap(NodeReader nodeReader,
                                          BinaryArrayList<TreeEntry> unconverted) {
        return new LazyBinaryConverterList<>(unconverted,MergeTree.ENTRY_COMPARATOR,new MyConverter(nodeReader));
    }

    private final BinaryArrayList<Other> source;
    private final LazyConverter<Other,T> converter;
    /**
     * Set only by fullPopulate. Once true, every slot has been through conversion and the source
     * list is no longer read.
     */
    private boolean fullyConverted;

    LazyBinaryConverterList(BinaryArrayList<Other> source,Comparator<T> comparator,
                    LazyConverter<Other,T> c){
        super(source.size(),comparator);
        this.converter=c;
        this.source=source;
        int size = source.size();
        // placeholders, converted lazily on access
        for(int i=0;i<size;i++){
            // Null slots keep index i aligned with source index i, so get and getElement can
            // convert one slot in place.
            getInternalList().add(null);
        }
    }

    @Override
    public boolean add(T elem) {
        // Adding would shift indices away from the source list, so all slots are converted before
        // the superclass runs.
        fullPopulate();
        return super.add(elem);
    }

    @Override
    public T putElement(T elem) {
        fullPopulate();
        return super.putElement(elem);
    }

    @Override
    public T getElement(T key) {
        if(fullyConverted) {
            return super.getElement(key);
        }else{
            // Before full conversion the key is looked up in the source form via indexOf, so
            // nothing is converted beyond the one match.
            Other reversed = converter.reverseConvert(key);
            int indexOf = source.indexOf(reversed);
            if(indexOf>=0){
                T element = super.get(indexOf);
                if(element==null){
                    Other orig = source.get(indexOf);
                    element = converter.convert(orig);
                    // A null result here would leave the slot looking unconverted, so it panics
                    // instead of caching it.
                    if(element==null){
                        throw new Panic();
                    }
                    getInternalList().set(indexOf,element);
                    return element;
                }else{
                    return element;
                }
            }
            // A key with no match in the source returns null and converts nothing.
            return null;
        }
    }

    @Override
    public T removeElement(T key) {
        fullPopulate();
        return super.removeElement(key);
    }

    @Override
    public T remove(int o) {
        fullPopulate();
        return super.remove(o);
    }

    @Override
    public boolean remove(Object i) {
        fullPopulate();
        return super.remove(i);
    }

    private void fullPopulate(){
        if(fullyConverted){
            return;
        }
        int size = source.size();
        for(int i=0;i<size;i++){
            T s = getInternalList().get(i);
            // Only placeholder slots are converted, so nodes already returned by get or getElement
            // stay the same instances.
            if(s==null){
                Other orig = source.get(i);
                s = converter.convert(orig);
                getInternalList().set(i,s);
            }
        }
        fullyConverted=true;
    }

    @Override
    public Iterator<T> iterator() {
        // Converting first ensures the iterator never yields a null placeholder.
        fullPopulate();
       return super.iterator();
    }

    @Override
    public T get(int i) {
        if(fullyConverted){
            return super.get(i);
        }else{
            T tmp = super.get(i);
            if(tmp==null){
                Other orig = source.get(i);
                tmp = converter.convert(orig);
                getInternalList().set(i,tmp);
            }
            return tmp;
        }
    }

    @Override
    public int size() {
        if(fullyConverted){
            return super.size();
        }else{
            // Before full conversion the source size is reported, which matches the number of
            // placeholder slots added in the constructor.
            return source.size();
        }
    }


    static class MyConverter implements LazyConverter<TreeEntry,MergeTree.TreeNode>{
        private final NodeReader reader;

        MyConverter(NodeReader r){
            this.reader=r;
        }

        @Override
        public MergeTree.TreeNode convert(TreeEntry t){
            return convert(reader,t);
        }

        @Override
        public TreeEntry reverseConvert(MergeTree.TreeNode elem) {
            if(elem==null){
                return null;
            }
            // Stays null for any node that is neither a blob nor a lazy directory.
            Hash h = null;
            if(elem instanceof MergeTree.TreeNodeBlob){
                h = ((MergeTree.TreeNodeBlob)elem).getBlob();
            }
            if(elem instanceof MergeTree.TreeNodeDirLazy){
                h=((MergeTree.TreeNodeDirLazy)elem).getLazyTreeHash();
            }
            // Attributes and forks are left null, so the entry only carries name, type and hash
            // for the source lookup.
            TreeEntry treeEntry = new TreeEntry(elem.getName(),elem.getType(),h,null,null,true);
            return treeEntry;
        }

        static MergeTree.TreeNode convert(NodeReader reader,TreeEntry t){
            if(t==null){
                return null;
            }
            // Blob entries become blob nodes. Tree entries become lazy directory nodes that hold
            // the reader for later loading. Any other type panics.
            switch(t.getType()){
                case Blob:
                    MergeTree.TreeNodeBlob blob = MergeTree.TreeNodeBlob.createBlob(t);
                    return blob;
                case Tree:
                    MergeTree.TreeNodeDirLazy tree = new MergeTree.TreeNodeDirLazy(reader,t.getObject(),t.getName(),t.getAttributes(),t.getForks());
                    return tree;
                default:
                    throw new Panic();
            }
        }
    }
}
