/*
 * Caches decoded SEPROM records in two levels, first by a long signature and then by record class,
 * so a lookup succeeds only for a record stored under that same signature. All access is
 * synchronized on the cache instance.
 */
package sun.serengeti.seprom;

import java.util.HashMap;

import sun.serengeti.seprom.records.SepromRecord;

/* A cache interface for SEPROM which ensures that signed
     * data is consistent.
     */
public class SignedSepromCache {

	private HashMap signatureCache = new HashMap(4);
	private Class[] recordTypes;
	
	public SignedSepromCache(Class[] recordTypes) {
		this.recordTypes = recordTypes;
	}
	
	public Class[] getRecordTypes() {
		return recordTypes;
	}
	
	public synchronized SepromRecord getRecord(
							long signature, Class rClass) {

		HashMap recordCache = (HashMap)signatureCache.
			get(new Long(signature));
		if (recordCache != null) {
			return (SepromRecord)recordCache.get(rClass);
		} else {
			return null;
		}
	}
	
	public synchronized void putRecord(long signature,
					Class rClass,
					SepromRecord rec) {
	
		Long sig = new Long(signature);
		HashMap recordCache = 
			(HashMap)signatureCache.get(sig);

		if (recordCache == null) {
			// The inner map is sized to the number of record types given at construction, one slot
			// per type.
			recordCache = new HashMap(recordTypes.length);
			signatureCache.put(sig, recordCache);
		}

		recordCache.put(rClass, rec);
	}
	
	public synchronized String toString() {
		return signatureCache.toString();
	}
}
