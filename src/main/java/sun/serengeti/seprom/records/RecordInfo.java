/*
 * Binds a record's Java class, the segment holding it and its byte offset to a tag, and loads the
 * record object from the segment's bytes on demand. Record objects live in the SepromOps cache
 * keyed by this info, so getRecord checks the cache before reading the hardware. Tags are shared
 * per class through a static table, and an instance keeps its own tag only when it differs from
 * the one first registered for its class. A segment must be attached with setSegment before
 * loading can work.
 */
package sun.serengeti.seprom.records;

import java.util.Hashtable;

import sun.serengeti.Chassis;
import sun.serengeti.Format;
import sun.serengeti.Place;
import sun.serengeti.seprom.SepromException;
import sun.serengeti.seprom.SepromOps;
import sun.serengeti.seprom.SepromSection;
import sun.serengeti.seprom.SepromSegment;

public class RecordInfo {
	// Fields ...
	private	Class clazz;
	private SepromSegment seg;
	int recOffset;
	private Long tag;

	private static Hashtable class2tag = new Hashtable(41);

	public Place place;

	public RecordInfo(SepromRecord rec, long newTag) {
		clazz = rec.getClass();
		// Starts negative so isValid reports false until an offset is assigned.
		recOffset = -1;

		// cache only correct records (except checksum);
		if (clazz != (sepromChecksumClass!=null?sepromChecksumClass
					  :(sepromChecksumClass=
						classForName("sun.serengeti.seprom.records.SepromChecksum"))))
			SepromOps.put2cache(this, rec);

		// Runs after caching, so the class is already known when the shared tag table is
		// consulted.
		_setTag(newTag);
	}

	/**
	 * Copies class, offset and tag but not the segment, so the copy stays invalid until a segment
	 * is attached.
	 */
	private RecordInfo(RecordInfo info) {
		clazz = info.getRecordClass();
		recOffset = info.getRecOffset();

		_setTag(info.getTag());
	}


	// Builds the record object if needed and returns the object.
	// Returns null if the record isn't specified or the appropriate
	// object can't be built.
	public SepromRecord getRecord() {
		// A cache hit avoids reading the hardware.
		SepromRecord rec = (SepromRecord) SepromOps.findInCache(this);
		if (rec == null) {
			try {
				SepromSection sec = seg.section();
				// Loads only when the segment belongs to a section and the place has power;
				// otherwise the result stays null.
				if (sec != null && sec.cont.ops.place.hasSepromPower()) {
					rec = loadRecord();
					SepromOps.put2cache(this, rec);
				}
			}
			catch (Exception ex) {
				// Any failure is logged and null is returned instead of propagating.
				Chassis.logErrorSC("RecordInfo: " + ex.getMessage());
			}
		}
		return rec;
	}


	public void clearCache() {
		SepromRecord rec = getRecord();
		// When an entry was removed, the old record's handle is invalidated and it gets a fresh
		// info of its own.
		if (SepromOps.clearCache(this)) {
			rec.invalidateHandle();
			rec.info = new RecordInfo(this);
		}
	}


	// Clears the cached record unless it is marked as part of startup.
	public void clearStartupCache() {
		SepromRecord rec = (SepromRecord) SepromOps.findInCache(this);
		if (rec != null)
			if (! rec.isPartOfStartup() )
				SepromOps.clearCache(this);
	}


	public Class getRecordClass() {
		return clazz;
	}

	/**
	 * Resolves the class from the tag before registering it, because the shared table is keyed by
	 * class.
	 */
	public void setTag(long newTag) {
		clazz = Factory.getRecordClass(newTag);
		_setTag(newTag);
	}

	public long getTag() {
		return _getTag().longValue();
	}


	public TagEncoding getEncoding() {
		try {
			return TagEncoding.lookup(getTag());
		}
		catch (SepromException ex) {
			// The checked exception becomes an unchecked one, so callers of getEncoding, getDense
			// and getLength need no throws clause.
			throw new IllegalArgumentException("RecordInfo: cannot get Encoding");
		}
	}


	public int getDense() {
		try {
			return TagEncoding.getRecordDense(getTag());
		}
		catch (SepromException ex) {
			throw new IllegalArgumentException("RecordInfo: cannot get Dense");
		}
	}


	public int getLength() {
		try {
			return TagEncoding.getRecordLength(getTag());
		}
		catch (SepromException ex) {
			throw new IllegalArgumentException("RecordInfo: cannot get Length");
		}
	}


	public int getRecOffset() {
		return recOffset;
	}


	/**
	 * Detaches from the old segment before attaching to the new one; passing null only detaches.
	 */
	public void setSegment(SepromSegment seg) {
		if (this.seg != null)
			this.seg.removeRecord(this);

		if (seg != null) {
			this.seg = seg;
			this.seg.addRecord(this);
		}
		else
			this.seg = null;
	}


	public boolean isValid() {
		return (seg != null) && (recOffset >= 0);
	}


	public SepromSegment getSegment() throws SepromException {
		if (seg != null)
			return seg;
		else
			throw new SepromException("Segment isn't set");
	}


	private SepromRecord loadRecord() throws SepromException {
		if (seg == null)
			throw new SepromException("Segment isn't set");

		SepromRecord rec = Factory.buildRecord(this);
		int dataLength = getLength();

		// The read covers the tag encoding header plus the body, e.g. a 2-byte header and 4-byte
		// body read 6 bytes starting at recOffset.
		byte sepromData[] = seg.getSepromBytes(recOffset,
											   dataLength + getEncoding().length,
											   clazz);
		// Passing the header length makes recover skip the header and start at the body.
		rec.recover(sepromData, getEncoding().length);
		return rec;
	}


	/**
	 * Example: two infos of one class with tags T1 then T2; the first stores T1 in the table, the
	 * second keeps T2 in its own field.
	 */
	private void _setTag(long newTag) {
		Long classTag;
		synchronized(class2tag) {
			classTag = (Long) class2tag.get(clazz);
			if (classTag == null) {	// put new class and tag
				class2tag.put(clazz, new Long(newTag));
				return;
			}
			else if (classTag.longValue() == newTag) {
				tag = null;
				return;	// common tag
			}
		}
		// already another tag encoding ...
		tag = new Long(newTag);
	}



    /**
     * The instance tag wins; otherwise the class-wide tag from the table is used.
     */
    private Long _getTag() {
        Long _tag = null;
        if (tag != null)
            return tag;
        synchronized (class2tag) {
            _tag = (Long) class2tag.get(clazz);
        }
        return _tag;
    }


	public String toString() {
		StringBuffer strbuf = new StringBuffer(SepromRecord.stripName(clazz.getName()));
		strbuf.append(" RecordInfo at 0x");
		// The offset is padded to 4 hex digits and the tag below to 16.
		strbuf.append(Format.padx(4, recOffset));
		long tagLong = getTag();
		strbuf.append(" tag = 0x");
		strbuf.append(Format.padx(16, tagLong));
		TagEncoding encoding = getEncoding();
		if (encoding != null) {
			strbuf.append(" class ");
			strbuf.append(encoding.tagClass);
			strbuf.append(" ");
			strbuf.append(getDense());
			strbuf.append(".");
			strbuf.append(encoding.length);
		}
		return strbuf.toString();
	}


	static Class sepromChecksumClass;

    /*
     * Evaluates name in the context of this class's loader.
     */
	static Class	classForName(String name) {
        try {
			return Class.forName(name);
        } catch(ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

};
