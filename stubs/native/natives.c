/* Device stand-in (libNativ): every native method of the project, bound by JNI_OnLoad from one table. */
#define _GNU_SOURCE
#include "nativ.h"

#include <arpa/inet.h>
#include <dlfcn.h>
#include <errno.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/ip_icmp.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

/* Exit status of Reboot.reboot0: the start script starts the program again on it. */
#define REBOOT_STATUS 3

/* ---- small state of the RTOS parts */

static jlong tickRate = 60, tickOffset, timeOffset;
static jint ipTtl, ipForwarding, inetAddress, dnsOrder, flowControl, modemLines = 0x3F;
static char hostName[256];
static jint mmu[256], tlb[256];
static jboolean sintEnabled[16];
static int sintShutdown;
static pthread_mutex_t sintLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t sintCond = PTHREAD_COND_INITIALIZER;
static jfieldID flashBase, flashSectors;

/* this host's clocks, past the clock_gettime below that the VM calls */
static int host_clock_gettime(clockid_t id, struct timespec *ts)
{
	static int (*next)(clockid_t, struct timespec *);
	if (next == NULL)
		next = (int (*)(clockid_t, struct timespec *))dlsym(RTLD_NEXT, "clock_gettime");
	return next(id, ts);
}

unsigned long long now_ns(clockid_t id)
{
	struct timespec ts;
	host_clock_gettime(id, &ts);
	return (unsigned long long)ts.tv_sec * 1000000000ULL + ts.tv_nsec;
}

static jint host_address(void)
{
	struct ifaddrs *ifs, *i;
	jint a = 0x7F000001;
	if (getifaddrs(&ifs) != 0)
		return a;
	for (i = ifs; i; i = i->ifa_next) {
		if (i->ifa_addr && i->ifa_addr->sa_family == AF_INET && !(i->ifa_flags & IFF_LOOPBACK)) {
			a = (jint)ntohl(((struct sockaddr_in *)i->ifa_addr)->sin_addr.s_addr);
			break;
		}
	}
	freeifaddrs(ifs);
	return a;
}

static int if_ioctl(const char *name, unsigned long req, struct ifreq *ifr)
{
	int s = socket(AF_INET, SOCK_DGRAM, 0);
	if (s < 0)
		return -1;
	memset(ifr, 0, sizeof *ifr);
	snprintf(ifr->ifr_name, sizeof ifr->ifr_name, "%s", name);
	int r = ioctl(s, req, ifr);
	close(s);
	return r;
}

static unsigned short icmp_sum(const void *p, int n)
{
	const unsigned short *w = p;
	unsigned long sum = 0;
	for (; n > 1; n -= 2)
		sum += *w++;
	if (n)
		sum += *(const unsigned char *)w;
	sum = (sum >> 16) + (sum & 0xFFFF);
	sum += sum >> 16;
	return (unsigned short)~sum;
}

/* one ICMP echo: 0 answered, 1 unknown host, 2 no answer within 5 s */
static int ping_host(const char *host)
{
	struct addrinfo hints = { 0 }, *res;
	hints.ai_family = AF_INET;
	if (getaddrinfo(host, NULL, &hints, &res) != 0)
		return 1;
	struct sockaddr_in to = *(struct sockaddr_in *)res->ai_addr;
	freeaddrinfo(res);
	int raw = 1, s = socket(AF_INET, SOCK_RAW, IPPROTO_ICMP);
	if (s < 0) {
		raw = 0;
		s = socket(AF_INET, SOCK_DGRAM, IPPROTO_ICMP);
	}
	if (s < 0)
		return 2;
	struct icmphdr req = { 0 };
	req.type = ICMP_ECHO;
	req.un.echo.id = htons((unsigned short)getpid());
	req.un.echo.sequence = htons(1);
	req.checksum = icmp_sum(&req, sizeof req);
	sendto(s, &req, sizeof req, 0, (struct sockaddr *)&to, sizeof to);
	int rc = 2;
	long long end = (long long)(now_ns(CLOCK_MONOTONIC) / 1000000) + 5000;
	for (;;) {
		long long left = end - (long long)(now_ns(CLOCK_MONOTONIC) / 1000000);
		struct pollfd p = { s, POLLIN, 0 };
		if (left <= 0 || poll(&p, 1, (int)left) <= 0)
			break;
		unsigned char buf[1500];
		struct sockaddr_in from;
		socklen_t fl = sizeof from;
		ssize_t n = recvfrom(s, buf, sizeof buf, 0, (struct sockaddr *)&from, &fl);
		if (n <= 0 || from.sin_addr.s_addr != to.sin_addr.s_addr)
			continue;
		int hl = raw ? (buf[0] & 0xF) * 4 : 0;
		if (n >= hl + 8 && buf[hl] == ICMP_ECHOREPLY) {
			rc = 0;
			break;
		}
	}
	close(s);
	return rc;
}

/* one SNTP request: the server's transmit time in ms since 1970, or -1 */
static long long sntp_query(const char *host, int timeoutMs)
{
	struct addrinfo hints = { 0 }, *res;
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_DGRAM;
	if (getaddrinfo(host, "123", &hints, &res) != 0)
		return -1;
	int s = socket(AF_INET, SOCK_DGRAM, 0);
	unsigned char pkt[48] = { 0x1B };
	long long t = -1;
	if (s >= 0 && sendto(s, pkt, sizeof pkt, 0, res->ai_addr, res->ai_addrlen) == sizeof pkt) {
		struct pollfd p = { s, POLLIN, 0 };
		if (poll(&p, 1, timeoutMs) > 0 && recv(s, pkt, sizeof pkt, 0) == sizeof pkt) {
			unsigned long long sec = ((unsigned long long)pkt[40] << 24) | (pkt[41] << 16) | (pkt[42] << 8) | pkt[43];
			unsigned long long frac = ((unsigned long long)pkt[44] << 24) | (pkt[45] << 16) | (pkt[46] << 8) | pkt[47];
			t = (long long)(sec - 2208988800ULL) * 1000 + (long long)((frac * 1000) >> 32);
		}
	}
	if (s >= 0)
		close(s);
	freeaddrinfo(res);
	return t;
}

/* ---- flash: autoselect mode per part, by base address */

static uint32_t autoselected[8];

static void flash_autoselect(JNIEnv *env, jobject self, int on)
{
	uint32_t b = (uint32_t)(*env)->GetIntField(env, self, flashBase);
	for (int i = 0; i < 8; i++) {
		if (on ? autoselected[i] == 0 : autoselected[i] == b) {
			autoselected[i] = on ? b : 0;
			if (on)
				return;
		}
	}
}

static int flash_in_autoselect(JNIEnv *env, jobject self)
{
	uint32_t b = (uint32_t)(*env)->GetIntField(env, self, flashBase);
	for (int i = 0; i < 8; i++)
		if (autoselected[i] == b && b != 0)
			return 1;
	return 0;
}

/* ---- SRAM structures (POST and domain data): each at window + port * 4 KB; in a board's SRAM
 * (on the console bus) with a table of contents ("TOCSRAM", count at 12, entries key(8) size(4)
 * offset(4) from 16), past the space of its entries, so the table and the entries stay as written.
 * Whole-object copies (load/store, get/set...Info) use the object's own fields in declaration
 * order, packed by their natural size, from offset 0; single-value accessors use 64-byte slots from
 * offset 0x800. */

static uint32_t sram_base(jint window, jint port)
{
	uint32_t w = (uint32_t)window, end = 0;
	if (w >= 0x3C000000u && bus_read(w, 8) == 0x544F435352414D00ull) {
		uint32_t n = (uint32_t)bus_read(w + 12, 4);
		for (uint32_t i = 0; i < n && i < 32; i++) {
			uint32_t e = w + 16 + 16 * i;
			uint32_t top = (uint32_t)bus_read(e + 12, 4) + (uint32_t)bus_read(e + 8, 4);
			if (top > end)
				end = top;
		}
		end = (end + 0xFFF) & ~0xFFFu;
	}
	return w + end + (uint32_t)port * 0x1000;
}

static void sram_zero(uint32_t addr)
{
	for (uint32_t i = 0; i < 0x1000; i++)
		bus_write(addr + i, 1, 0);
}

static int prim_size(char c)
{
	switch (c) {
	case 'B': case 'Z': return 1;
	case 'S': case 'C': return 2;
	case 'I': case 'F': return 4;
	case 'J': case 'D': return 8;
	}
	return 0;
}

static void sram_object(JNIEnv *env, jobject obj, uint32_t addr, int toSram)
{
	jclass cc = (*env)->FindClass(env, "java/lang/Class");
	jclass fc = (*env)->FindClass(env, "java/lang/reflect/Field");
	jmethodID getFields = (*env)->GetMethodID(env, cc, "getDeclaredFields", "()[Ljava/lang/reflect/Field;");
	jmethodID getMods = (*env)->GetMethodID(env, fc, "getModifiers", "()I");
	jmethodID getType = (*env)->GetMethodID(env, fc, "getType", "()Ljava/lang/Class;");
	jmethodID getName = (*env)->GetMethodID(env, cc, "getName", "()Ljava/lang/String;");
	jclass oc = (*env)->GetObjectClass(env, obj);
	jobjectArray fields = (*env)->CallObjectMethod(env, oc, getFields);
	jsize n = (*env)->GetArrayLength(env, fields);
	uint32_t off = 0;
	for (jsize i = 0; i < n; i++) {
		jobject f = (*env)->GetObjectArrayElement(env, fields, i);
		if ((*env)->CallIntMethod(env, f, getMods) & 0x8)	/* static */
			continue;
		jstring tn = (*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, f, getType), getName);
		const char *t = (*env)->GetStringUTFChars(env, tn, NULL);
		char kind = 0, arr = 0;
		static const char *names[] = { "byte", "boolean", "short", "char", "int", "float", "long", "double" };
		static const char codes[] = "BZSCIFJD";
		for (int k = 0; k < 8; k++)
			if (strcmp(t, names[k]) == 0)
				kind = codes[k];
		if (t[0] == '[' && prim_size(t[1]) && t[2] == 0)
			arr = t[1];
		(*env)->ReleaseStringUTFChars(env, tn, t);
		jfieldID id = (*env)->FromReflectedField(env, f);
		if (kind) {
			int s = prim_size(kind);
			off = (off + s - 1) & ~(uint32_t)(s - 1);
			uint64_t v = 0;
			if (toSram) {
				switch (kind) {
				case 'B': v = (uint8_t)(*env)->GetByteField(env, obj, id); break;
				case 'Z': v = (*env)->GetBooleanField(env, obj, id); break;
				case 'S': v = (uint16_t)(*env)->GetShortField(env, obj, id); break;
				case 'C': v = (*env)->GetCharField(env, obj, id); break;
				case 'I': v = (uint32_t)(*env)->GetIntField(env, obj, id); break;
				case 'J': v = (uint64_t)(*env)->GetLongField(env, obj, id); break;
				default: break;
				}
				bus_write(addr + off, s, v);
			} else {
				v = bus_read(addr + off, s);
				switch (kind) {
				case 'B': (*env)->SetByteField(env, obj, id, (jbyte)v); break;
				case 'Z': (*env)->SetBooleanField(env, obj, id, v != 0); break;
				case 'S': (*env)->SetShortField(env, obj, id, (jshort)v); break;
				case 'C': (*env)->SetCharField(env, obj, id, (jchar)v); break;
				case 'I': (*env)->SetIntField(env, obj, id, (jint)v); break;
				case 'J': (*env)->SetLongField(env, obj, id, (jlong)v); break;
				default: break;
				}
			}
			off += s;
		} else if (arr) {
			jarray a = (*env)->GetObjectField(env, obj, id);
			if (a == NULL)
				continue;
			int s = prim_size(arr);
			jsize len = (*env)->GetArrayLength(env, a);
			off = (off + s - 1) & ~(uint32_t)(s - 1);
			uint8_t *e = (*env)->GetPrimitiveArrayCritical(env, a, NULL);
			for (jsize k = 0; k < len; k++) {
				uint8_t *p = e + (size_t)k * s;
				uint64_t v = 0;
				if (toSram) {
					for (int b = s - 1; b >= 0; b--)
						v = (v << 8) | p[b];
					bus_write(addr + off, s, v);
				} else {
					v = bus_read(addr + off, s);
					for (int b = 0; b < s; b++, v >>= 8)
						p[b] = (uint8_t)v;
				}
				off += s;
			}
			(*env)->ReleasePrimitiveArrayCritical(env, a, e, toSram ? JNI_ABORT : 0);
		}
		if (off >= 0x800)
			break;
	}
}

/* ---- com.sun.comm.VxWorksDriver */
static void VxWorksDriver_readRegistrySerial(JNIEnv *env, jclass cls, jobject a0)
{
	jclass vc = (*env)->GetObjectClass(env, a0);
	jmethodID add = (*env)->GetMethodID(env, vc, "addElement", "(Ljava/lang/Object;)V");
	(*env)->CallVoidMethod(env, a0, add, (*env)->NewStringUTF(env, "/tyCo/0"));
}
static void VxWorksDriver_readRegistryParallel(JNIEnv *env, jclass cls, jobject a0)
{
	/* the board has no parallel port */
}

/* ---- com.sun.comm.VxWorksSerial */
static jint VxWorksSerial_openPort(JNIEnv *env, jobject self, jstring a0)
{
	const char *name = (*env)->GetStringUTFChars(env, a0, NULL);
	int ok = strcmp(name, "/tyCo/0") == 0;
	(*env)->ReleaseStringUTFChars(env, a0, name);
	return ok ? host_console_open() : -1;
}
static void VxWorksSerial_setSerialPortParams(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jint a3, jint a4)
{
	/* the console line has no speed to set here */
}
static jint VxWorksSerial_getFlowControlMode(JNIEnv *env, jobject self, jint a0)
{
	return flowControl;
}
static jint VxWorksSerial_setFlowControl(JNIEnv *env, jobject self, jint a0, jint a1)
{
	flowControl = a1;
	return 0;
}
static jint VxWorksSerial_enableShellKeys(JNIEnv *env, jobject self, jint a0, jboolean a1)
{
	return 0;
}
static jint VxWorksSerial_setCRMod(JNIEnv *env, jobject self, jint a0, jboolean a1)
{
	return 0;
}
static jint VxWorksSerial_getStatusFlags(JNIEnv *env, jobject self, jint a0)
{
	return modemLines;
}
static void VxWorksSerial_setRTS(JNIEnv *env, jobject self, jint a0, jint a1)
{
	modemLines = a1 ? (modemLines | 0x02) : (modemLines & ~0x02);
}
static void VxWorksSerial_setDTR(JNIEnv *env, jobject self, jint a0, jint a1)
{
	modemLines = a1 ? (modemLines | 0x01) : (modemLines & ~0x01);
}
static void VxWorksSerial_registerEventThread(JNIEnv *env, jobject self, jint a0)
{
	/* one console: breaks go to whoever waits */
}
static jint VxWorksSerial_waitForEvent(JNIEnv *env, jobject self)
{
	host_console_wait_break();
	return 1;
}
static void VxWorksSerial_closePort(JNIEnv *env, jobject self, jint a0)
{
	/* stdin and stdout stay open */
}
static jint VxWorksSerial_available(JNIEnv *env, jobject self, jint a0)
{
	return host_console_available();
}
static jint VxWorksSerial_read(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jint a2, jint a3, jint a4)
{
	return host_console_read(env, a1, a2, a3, a4);
}
static jint VxWorksSerial_write(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jint a2, jint a3)
{
	host_console_write(env, a1, a2, a3);
	return a3;
}

/* ---- java.net.ScSocketImpl */
static void ScSocketImpl_init(JNIEnv *env, jclass cls)
{
	/* nothing to look up */
}
static void ScSocketImpl_enableTcpKeepalives(JNIEnv *env, jobject self, jobject a0)
{
	jclass fc = (*env)->GetObjectClass(env, a0);
	int fd = (*env)->GetIntField(env, a0, (*env)->GetFieldID(env, fc, "fd", "I"));
	int on = 1;
	if (setsockopt(fd, SOL_SOCKET, SO_KEEPALIVE, &on, sizeof on) < 0)
		throw_class(env, "java/net/SocketException", strerror(errno));
}

/* ---- sun.serengeti.AsiComm */
static jbyte AsiComm_getByte(JNIEnv *env, jclass cls, jint a0)
{
	return (jbyte)bus_read((uint32_t)a0, 1);
}
static jshort AsiComm_getShort(JNIEnv *env, jclass cls, jint a0)
{
	return (jshort)bus_read((uint32_t)a0, 2);
}
static jint AsiComm_getInt(JNIEnv *env, jclass cls, jint a0)
{
	return (jint)bus_read((uint32_t)a0, 4);
}
static jlong AsiComm_getLong(JNIEnv *env, jclass cls, jint a0)
{
	return (jlong)bus_read((uint32_t)a0, 8);
}
static void AsiComm_setByte(JNIEnv *env, jclass cls, jint a0, jbyte a1)
{
	bus_write((uint32_t)a0, 1, (uint64_t)a1);
}
static void AsiComm_setShort(JNIEnv *env, jclass cls, jint a0, jshort a1)
{
	bus_write((uint32_t)a0, 2, (uint64_t)a1);
}
static void AsiComm_setInt(JNIEnv *env, jclass cls, jint a0, jint a1)
{
	bus_write((uint32_t)a0, 4, (uint64_t)a1);
}
static void AsiComm_setLong(JNIEnv *env, jclass cls, jint a0, jlong a1)
{
	bus_write((uint32_t)a0, 8, (uint64_t)a1);
}
static void AsiComm_getBytes(JNIEnv *env, jclass cls, jint a0, jbyteArray a1, jint a2, jint a3)
{
	jbyte buf[4096];
	while (a3 > 0) {
		int n = a3 > 4096 ? 4096 : a3;
		for (int i = 0; i < n; i++)
			buf[i] = (jbyte)bus_read((uint32_t)a0 + i, 1);
		(*env)->SetByteArrayRegion(env, a1, a2, n, buf);
		a0 += n; a2 += n; a3 -= n;
	}
}
static void AsiComm_setBytes(JNIEnv *env, jclass cls, jint a0, jbyteArray a1, jint a2, jint a3)
{
	jbyte buf[4096];
	while (a3 > 0) {
		int n = a3 > 4096 ? 4096 : a3;
		(*env)->GetByteArrayRegion(env, a1, a2, n, buf);
		for (int i = 0; i < n; i++)
			bus_write((uint32_t)a0 + i, 1, (uint8_t)buf[i]);
		a0 += n; a2 += n; a3 -= n;
	}
}
static jint AsiComm_getMMU(JNIEnv *env, jclass cls, jint a0)
{
	return mmu[(a0 >> 3) & 255];
}
static jint AsiComm_getTLB(JNIEnv *env, jclass cls, jint a0)
{
	return tlb[(a0 >> 3) & 255];
}
static void AsiComm_setMMU(JNIEnv *env, jclass cls, jint a0, jint a1)
{
	mmu[(a0 >> 3) & 255] = a1;
}
static void AsiComm_setTLB(JNIEnv *env, jclass cls, jint a0, jint a1)
{
	tlb[(a0 >> 3) & 255] = a1;
}

/* ---- sun.serengeti.BdSliceInfo */
static void BdSliceInfo_sliceInit(JNIEnv *env, jobject self, jint a0)
{
	sram_zero(sram_base(a0, 0));
}
static void BdSliceInfo_sliceConfig(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, 0) + 0x840, 1, (uint8_t)a1);
	bus_write(sram_base(a0, 0) + 0x8c0, 8, (uint64_t)a2);
	bus_write(sram_base(a0, 0) + 0x880, 1, 1);
}
static jbyte BdSliceInfo_getSliceNumber(JNIEnv *env, jobject self, jint a0)
{
	return (jbyte)bus_read(sram_base(a0, 0) + 0x800, 1);
}
static jbyte BdSliceInfo_getSliceStatus(JNIEnv *env, jobject self, jint a0)
{
	return (jbyte)bus_read(sram_base(a0, 0) + 0x840, 1);
}
static jlong BdSliceInfo_getSliceStartPA(JNIEnv *env, jobject self, jint a0)
{
	return (jlong)bus_read(sram_base(a0, 0) + 0x880, 8);
}
static jlong BdSliceInfo_getSliceSize(JNIEnv *env, jobject self, jint a0)
{
	return (jlong)bus_read(sram_base(a0, 0) + 0x8c0, 8);
}
static void BdSliceInfo_updateSlice(JNIEnv *env, jobject self, jint a0, jbyte a1, jbyte a2, jlong a3, jlong a4)
{
	bus_write(sram_base(a0, 0) + 0x880, 1, (uint8_t)a1);
	bus_write(sram_base(a0, 0) + 0x840, 1, (uint8_t)a2);
	bus_write(sram_base(a0, 0) + 0x8c0, 8, (uint64_t)a3);
	bus_write(sram_base(a0, 0) + 0x900, 8, (uint64_t)a4);
}

/* ---- sun.serengeti.Bspd */
static void Bspd_bspdInit(JNIEnv *env, jobject self, jint a0)
{
	sram_zero(sram_base(a0, 0));
}
static void Bspd_bspdCopy(JNIEnv *env, jobject self, jint a0, jintArray a1, jint a2)
{
	jsize n = (*env)->GetArrayLength(env, a1);
	jint *d = (*env)->GetIntArrayElements(env, a1, NULL);
	for (int i = 0; i < n; i++)
		bus_write(sram_base(a0, a2) + 4 * i, 4, (uint32_t)d[i]);
	(*env)->ReleaseIntArrayElements(env, a1, d, JNI_ABORT);
}

/* ---- sun.serengeti.CpuSram: the download buffer is the SRAM's DLDBUFR entry (a0 the SRAM itself) */
static uint32_t sram_download(jint window)
{
	uint32_t w = (uint32_t)window, n = (uint32_t)bus_read(w + 12, 4);
	for (uint32_t i = 0; bus_read(w, 8) == 0x544F435352414D00ull && i < n && i < 32; i++)
		if (bus_read(w + 16 + 16 * i, 8) == 0x444C444255465200ull)	/* "DLDBUFR" */
			return w + (uint32_t)bus_read(w + 16 + 16 * i + 12, 4);
	return w;
}
static void CpuSram_sramDownLoad(JNIEnv *env, jobject self, jint a0, jintArray a1, jint a2, jint a3)
{
	uint32_t buf = sram_download(a0);
	jint *d = (*env)->GetIntArrayElements(env, a1, NULL);
	for (int i = 0; i < a3; i++)
		bus_write(buf + 8 + 4 * i, 4, (uint32_t)d[a2 + i]);
	(*env)->ReleaseIntArrayElements(env, a1, d, JNI_ABORT);
}
static jlong CpuSram_sramGetDownLoadAddr(JNIEnv *env, jobject self, jint a0)
{
	return (jlong)bus_read(sram_download(a0), 8);
}

/* ---- sun.serengeti.Dcb */
static void Dcb_initFieldID(JNIEnv *env, jclass cls)
{
	/* fields are looked up by name on each copy */
}
static void Dcb_dcbLoadStructure(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, sram_base(a0, a1), 0);
}
static void Dcb_dcbStoreStructure(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, sram_base(a0, a1), 1);
}
static jbyte Dcb_dcbGetCpuStatus(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0x800, 1);
}
static void Dcb_dcbSetCpuStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(sram_base(a0, a1) + 0x800, 1, (uint64_t)a2);
}
static jbyte Dcb_dcbGetCmd(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0x840, 1);
}
static jshort Dcb_dcbGetAid(JNIEnv *env, jobject self, jint a0, jint a1);
static void Dcb_dcbIssueCmd(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2, jint a3)
{
	bus_write(sram_base(a0, a1) + 0x840, 1, (uint8_t)a2);
	bus_write(sram_base(a0, a1) + 0x844, 4, (uint32_t)a3);
	/* instant POST: the CPU takes the command, runs it and reports success */
	bus_write(sram_base(a0, a1) + 0x800, 1, (uint8_t)a2 == 0xA8 ? 6 : 1);	/* CPU status: off to OBP, else idle */
	bus_write(sram_base(a0, a1) + 0x8c0, 4, 1);	/* test result: passed */
	bus_write(sram_base(a0, a1) + 0x880, 1, 1);	/* acknowledged */
	if ((uint8_t)a2 == 0xA8)
		obp_enter(Dcb_dcbGetAid(env, self, a0, a1));
}
static jbyte Dcb_dcbGetCmdAck(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0x880, 1);
}
static jint Dcb_dcbGetTestRc(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jint)bus_read(sram_base(a0, a1) + 0x8c0, 4);
}
static void Dcb_dcbSetTestRc(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	bus_write(sram_base(a0, a1) + 0x8c0, 4, (uint64_t)a2);
}
static jbyte Dcb_dcbGetDiagLevel(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0x900, 1);
}
static void Dcb_dcbSetDiagLevel(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(sram_base(a0, a1) + 0x900, 1, (uint64_t)a2);
}
static jbyte Dcb_dcbGetVerbosityLevel(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0x940, 1);
}
static void Dcb_dcbSetVerbosityLevel(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(sram_base(a0, a1) + 0x940, 1, (uint64_t)a2);
}
static jbyte Dcb_dcbGetErrorLevel(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0x980, 1);
}
static void Dcb_dcbSetErrorLevel(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(sram_base(a0, a1) + 0x980, 1, (uint64_t)a2);
}
static jint Dcb_dcbGetTcflags(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jint)bus_read(sram_base(a0, a1) + 0x9c0, 4);
}
static void Dcb_dcbSetTcflags(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	bus_write(sram_base(a0, a1) + 0x9c0, 4, (uint64_t)a2);
}
static jint Dcb_dcbGetPV(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jint)bus_read(sram_base(a0, a1) + 0xa00, 4);
}
static void Dcb_dcbSetPV(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	bus_write(sram_base(a0, a1) + 0xa00, 4, (uint64_t)a2);
}
static jlong Dcb_dcbGetPrecOff(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xa40, 8);
}
static void Dcb_dcbSetPrecOff(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xa40, 8, (uint64_t)a2);
}
static jlong Dcb_dcbGetTrecOff(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xa80, 8);
}
static void Dcb_dcbSetTrecOff(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xa80, 8, (uint64_t)a2);
}
static jlong Dcb_dcbGetSrecOff(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xac0, 8);
}
static void Dcb_dcbSetSrecOff(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xac0, 8, (uint64_t)a2);
}
static jlong Dcb_dcbGetHeartbeat(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xb00, 8);
}
static jlong Dcb_dcbGetTp1(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xb40, 8);
}
static void Dcb_dcbSetTp1(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xb40, 8, (uint64_t)a2);
}
static jlong Dcb_dcbGetTp2(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xb80, 8);
}
static void Dcb_dcbSetTp2(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xb80, 8, (uint64_t)a2);
}
static jlong Dcb_dcbGetTp3(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xbc0, 8);
}
static void Dcb_dcbSetTp3(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xbc0, 8, (uint64_t)a2);
}
static jlong Dcb_dcbGetTp4(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xc00, 8);
}
static void Dcb_dcbSetTp4(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xc00, 8, (uint64_t)a2);
}
static jlong Dcb_dcbGetTp5(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xc40, 8);
}
static void Dcb_dcbSetTp5(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xc40, 8, (uint64_t)a2);
}
static jlong Dcb_dcbGetTp6(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xc80, 8);
}
static void Dcb_dcbSetTp6(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xc80, 8, (uint64_t)a2);
}
static jbyte Dcb_dcbGetSsm(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0xcc0, 1);
}
static void Dcb_dcbSetSsm(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(sram_base(a0, a1) + 0xcc0, 1, (uint64_t)a2);
}
static jbyte Dcb_dcbGetClk(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0xd00, 1);
}
/* The port's agent id as POST leaves it in the DCB: slot * 4 + SBBC * 2 + port, that is 2n + port for
   the SBBC n whose SRAM is at 0x10100000 + n * 0x200000 on the console bus (window map at 0x38804000) */
static jshort Dcb_dcbGetAid(JNIEnv *env, jobject self, jint a0, jint a1)
{
	uint32_t ca = ((uint32_t)bus_read(0x38804000, 4) & 0x3F) << 26 | ((uint32_t)a0 & 0x3FFFFFF);
	return (jshort)(((ca - 0x10100000u) >> 21) * 2 + (uint32_t)a1);
}
static jbyte Dcb_dcbGetIntlvScope(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0xd80, 1);
}
static void Dcb_dcbSetIntlvArgs(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2, jbyte a3)
{
	bus_write(sram_base(a0, a1) + 0xdc0 + a2 * 1, 1, (uint64_t)a3);
}
static jbyte Dcb_dcbGetIsrmBoard(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0xe00, 1);
}
static jbyte Dcb_dcbGetIsrmBdType(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0xe40, 1);
}
static void Dcb_dcbSetIsrmBoard(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2, jbyte a3)
{
	bus_write(sram_base(a0, a1) + 0xe00 + a2 * 1, 1, (uint64_t)a3);
}
static void Dcb_dcbSetTesteeAid(JNIEnv *env, jobject self, jint a0, jint a1, jshort a2)
{
	bus_write(sram_base(a0, a1) + 0xe80, 2, (uint64_t)a2);
}
static jlong Dcb_dcbGetCheetahFeatures(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0xec0, 8);
}
static void Dcb_dcbSetCheetahFeatures(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0xec0, 8, (uint64_t)a2);
}

/* ---- sun.serengeti.DebugController */
static void DebugController_dcInit(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_zero(sram_base(a0, a1));
}
static void DebugController_dcSetParameter(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2, jint a3)
{
	bus_write(sram_base(a0, a1) + 0x800 + (a3 & 7) * 8, 8, (uint64_t)a2);
}
static jlong DebugController_dcGetParameter(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	return (jlong)bus_read(sram_base(a0, a1) + 0x800 + a2 * 8, 8);
}
static void DebugController_dcSetCommand(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	bus_write(sram_base(a0, a1) + 0x840, 4, (uint64_t)a2);
}
static jint DebugController_dcGetCommand(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jint)bus_read(sram_base(a0, a1) + 0x840, 4);
}
static jint DebugController_dcGetResult(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jint)bus_read(sram_base(a0, a1) + 0x880, 4);
}
static void DebugController_Init(JNIEnv *env, jclass cls)
{
	/* nothing to look up */
}

/* ---- sun.serengeti.DimmFailInfo */
static void DimmFailInfo_getDimmFailInfo(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	sram_object(env, self, sram_base(a0, a1), 0);
}

/* ---- sun.serengeti.DomSliceInfo */
static void DomSliceInfo_sliceInit(JNIEnv *env, jobject self, jint a0)
{
	sram_zero(sram_base(a0, 0));
}
static void DomSliceInfo_sliceConfig(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jlong a3)
{
	bus_write(sram_base(a0, 0) + 0x900 + a1 * 8, 8, (uint64_t)a2);
	bus_write(sram_base(a0, 0) + 0x8c0 + a1 * 8, 8, (uint64_t)a3);
	bus_write(sram_base(a0, 0) + 0x880 + a1, 1, 1);
}
static void DomSliceInfo_sliceInvalidate(JNIEnv *env, jobject self, jint a0, jint a1)
{
	bus_write(sram_base(a0, 0) + 0x880 + a1, 1, 0);
}
static jbyte DomSliceInfo_getSliceNumber(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, 0) + 0x840 + a1 * 1, 1);
}
static jbyte DomSliceInfo_getSliceStatus(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, 0) + 0x880 + a1 * 1, 1);
}
static jlong DomSliceInfo_getSliceStartPA(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, 0) + 0x8c0 + a1 * 8, 8);
}
static jlong DomSliceInfo_getSliceSize(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jlong)bus_read(sram_base(a0, 0) + 0x900 + a1 * 8, 8);
}
static void DomSliceInfo_updateSlice(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2, jbyte a3, jlong a4, jlong a5)
{
	bus_write(sram_base(a0, 0) + 0x880 + a1, 1, (uint8_t)a2);
	bus_write(sram_base(a0, 0) + 0x840 + a1, 1, (uint8_t)a3);
	bus_write(sram_base(a0, 0) + 0x8c0 + a1 * 8, 8, (uint64_t)a4);
	bus_write(sram_base(a0, 0) + 0x900 + a1 * 8, 8, (uint64_t)a5);
}
static void DomSliceInfo_sliceSwap(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	uint32_t b = sram_base(a0, 0);
	for (int f = 0; f < 4; f++) {
		int size = f < 2 ? 1 : 8, off = 0x840 + f * 0x40;
		uint64_t x = bus_read(b + off + a1 * size, size), y = bus_read(b + off + a2 * size, size);
		bus_write(b + off + a1 * size, size, y);
		bus_write(b + off + a2 * size, size, x);
	}
}

/* ---- sun.serengeti.EcacheFailInfo */
static void EcacheFailInfo_clearEcacheFailureCount(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_zero(sram_base(a0, a1));
}
static void EcacheFailInfo_getEcacheFailInfo(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, sram_base(a0, a1), 0);
}

/* ---- sun.serengeti.FlashProm */
static void FlashProm_reset(JNIEnv *env, jobject self)
{
	flash_autoselect(env, self, 0);
}
static jint FlashProm_autoselect(JNIEnv *env, jobject self)
{
	flash_autoselect(env, self, 1);
	return 0;
}
static jboolean FlashProm_sectorErase(JNIEnv *env, jobject self, jint a0)
{
	uint32_t base = (uint32_t)(*env)->GetIntField(env, self, flashBase);
	if (a0 < 0 || a0 >= board_flash_sectors(base, (*env)->GetIntField(env, self, flashSectors)))
		return JNI_FALSE;
	for (uint32_t i = 0; i < 0x10000; i++)
		bus_write(base + (uint32_t)a0 * 0x10000 + i, 1, 0xFF);
	return JNI_TRUE;
}
static jboolean FlashProm_chipErase(JNIEnv *env, jobject self)
{
	uint32_t base = (uint32_t)(*env)->GetIntField(env, self, flashBase);
	uint32_t size = (uint32_t)board_flash_sectors(base, (*env)->GetIntField(env, self, flashSectors)) * 0x10000;
	for (uint32_t i = 0; i < size; i++)
		bus_write(base + i, 1, 0xFF);
	return JNI_TRUE;
}
static jboolean FlashProm_byteProgram(JNIEnv *env, jobject self, jint a0, jbyte a1)
{
	uint32_t a = (uint32_t)(*env)->GetIntField(env, self, flashBase) + (uint32_t)a0;
	uint8_t now = (uint8_t)bus_read(a, 1) & (uint8_t)a1;
	bus_write(a, 1, now);
	return now == (uint8_t)a1;
}
static jboolean FlashProm_blockProgram(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jint a2, jint a3)
{
	uint32_t base = (uint32_t)(*env)->GetIntField(env, self, flashBase) + (uint32_t)a0;
	jboolean ok = JNI_TRUE;
	jbyte *d = (*env)->GetByteArrayElements(env, a1, NULL);
	for (int i = 0; i < a3; i++) {
		uint8_t now = (uint8_t)bus_read(base + i, 1) & (uint8_t)d[a2 + i];
		bus_write(base + i, 1, now);
		if (now != (uint8_t)d[a2 + i])
			ok = JNI_FALSE;
	}
	(*env)->ReleaseByteArrayElements(env, a1, d, JNI_ABORT);
	return ok;
}
static jbyte FlashProm_getByte(JNIEnv *env, jobject self, jint a0)
{
	if (flash_in_autoselect(env, self))
		return 0;	/* no sector is write-protected */
	return (jbyte)bus_read((uint32_t)(*env)->GetIntField(env, self, flashBase) + (uint32_t)a0, 1);
}
static jboolean FlashProm_getBytes(JNIEnv *env, jobject self, jint a0, jbyteArray a1, jint a2, jint a3)
{
	uint32_t base = (uint32_t)(*env)->GetIntField(env, self, flashBase) + (uint32_t)a0;
	jbyte *d = (*env)->GetByteArrayElements(env, a1, NULL);
	for (int i = 0; i < a3; i++)
		d[a2 + i] = (jbyte)bus_read(base + i, 1);
	(*env)->ReleaseByteArrayElements(env, a1, d, 0);
	return JNI_TRUE;
}
static void FlashProm_Init(JNIEnv *env, jclass cls)
{
	flashBase = (*env)->GetFieldID(env, cls, "baseAddr", "I");
	flashSectors = (*env)->GetFieldID(env, cls, "sectors", "I");
}

/* ---- sun.serengeti.GlobalDomainFailInfo */
static void GlobalDomainFailInfo_getGlobalDomainFailure(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, sram_base(a0, a1), 0);
}
static void GlobalDomainFailInfo_setGlobalDomainFailure(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, sram_base(a0, a1), 1);
}

/* ---- sun.serengeti.IoSram */
#define OBP_PA 0x7FC00000ull	/* where POST put OBP: near the top of SB0 P0's 2 GB of memory */

static void IoSram_ioSramTagInit(JNIEnv *env, jobject self, jint a0)
{
	sram_zero(sram_base(a0, 0));
}
static jlong IoSram_ioSramGetObpPA(JNIEnv *env, jobject self, jint a0)
{
	uint64_t pa = bus_read(sram_base(a0, 0) + 0x800, 8);
	return (jlong)(pa ? pa : OBP_PA);	/* none written: where POST left OBP */
}

/* ---- sun.serengeti.MemFailInfo */
static void MemFailInfo_clearBankFailureCount(JNIEnv *env, jobject self, jint a0, jint a1)
{
	bus_write(sram_base(a0, a1) + 0x800, 1, 0);
}
static jbyte MemFailInfo_getBankFailureCount(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0x800, 1);
}

/* ---- sun.serengeti.Pda */
static void Pda_pdaInit(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_zero(sram_base(a0, a1));
}
static void Pda_pdaCopy(JNIEnv *env, jobject self, jint a0, jintArray a1, jint a2, jint a3)
{
	jint *d = (*env)->GetIntArrayElements(env, a1, NULL);
	for (int i = 0; i < a3; i++)
		bus_write(sram_base(a0, 0) + 4 * i, 4, (uint32_t)d[a2 + i]);
	(*env)->ReleaseIntArrayElements(env, a1, d, JNI_ABORT);
}
static void Pda_pdaClear(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	for (int i = 0; i < a2; i++)
		bus_write(sram_base(a0, 0) + a1 + i, 1, 0);
}
static jbyte Pda_pdaGetIoCardOBP(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jint a3)
{
	return (jbyte)bus_read(sram_base(a0, a1) + 0x800 + a2 * 4 + a3, 1);
}

/* ---- sun.serengeti.PostCpuMbx */
static void PostCpuMbx_postCpuMbxTagInit(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_zero(sram_base(a0, a1));
}

/* ---- sun.serengeti.PostTestList */
static jint PostTestList_checkSum(JNIEnv *env, jclass cls, jint a0, jint a1, jint a2)
{
	uint32_t sum = 0;	/* window, image offset, size in bytes */
	for (int i = 0; i + 4 <= a2; i += 4)
		sum += (uint32_t)bus_read((uint32_t)a0 + (uint32_t)a1 + i, 4);
	return (jint)sum;
}

/* ---- sun.serengeti.PostTestListCommon */
static void PostTestListCommon_getTestListInfo(JNIEnv *env, jobject self, jint a0)
{
	sram_object(env, self, sram_base(a0, 0), 0);
}
static void PostTestListCommon_copyProm(JNIEnv *env, jobject self, jint a0, jintArray a1)
{
	jint *d = (*env)->GetIntArrayElements(env, a1, NULL);
	jsize n = (*env)->GetArrayLength(env, a1);
	for (int i = 0; i < n; i++)	/* called with the image's address */
		d[i] = (jint)bus_read((uint32_t)a0 + 4 * i, 4);
	(*env)->ReleaseIntArrayElements(env, a1, d, 0);
}

/* ---- sun.serengeti.Reboot */
static void Reboot_reboot0(JNIEnv *env, jclass cls, jstring a0)
{
	fflush(stdout);
	host_console_restore();
	board_sync();
	board_note_reboot();
	_exit(REBOOT_STATUS);
}

/* ---- sun.serengeti.Spd: a port's SPD in the slot two past its own, apart from its DCB */
static uint32_t spd_base(jint window, jint port)
{
	return sram_base(window, port + 2);
}
static void Spd_initFieldID(JNIEnv *env, jclass cls)
{
	/* fields are looked up by name on each copy */
}
static jint Spd_spdGetSize(JNIEnv *env, jclass cls)
{
	return 128;
}
static void Spd_spdGetEntry(JNIEnv *env, jobject self, jint a0, jint a1, jintArray a2)
{
	jsize n = (*env)->GetArrayLength(env, a2);
	jint *d = (*env)->GetIntArrayElements(env, a2, NULL);
	for (int i = 0; i < n && i < 32; i++)
		d[i] = (jint)bus_read(spd_base(a0, a1) + 4 * i, 4);
	(*env)->ReleaseIntArrayElements(env, a2, d, 0);
}
static void Spd_spdLoadStructure(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, spd_base(a0, a1), 0);
}
static void Spd_spdStoreStructure(JNIEnv *env, jobject self, jint a0, jint a1)
{
	uint32_t spd = spd_base(a0, a1);
	sram_object(env, self, spd, 1);
	/* instant POST: a port the SC lists as there (status unknown) passes; others keep their status */
	jclass c = (*env)->GetObjectClass(env, self);
	jbyte port = (*env)->GetByteField(env, self, (*env)->GetFieldID(env, c, "spd_pstat", "B"));
	jbyte agent = (*env)->GetByteField(env, self, (*env)->GetFieldID(env, c, "spd_agent", "B"));
	bus_write(spd + 0x9c0, 1, port ? (uint8_t)port : 1);
	bus_write(spd + 0xa00, 1, agent ? (uint8_t)agent : 1);
	jbyte bank[4];		/* and so does each of its logical memory banks */
	(*env)->GetByteArrayRegion(env, (*env)->GetObjectField(env, self,
		(*env)->GetFieldID(env, c, "spd_log_bank_stat", "[B")), 0, 4, bank);
	jshort size[4];		/* with their sizes, the E$ size and the CPU's speed as the SC gave them */
	(*env)->GetShortArrayRegion(env, (*env)->GetObjectField(env, self,
		(*env)->GetFieldID(env, c, "spd_log_bank_size", "[S")), 0, 4, size);
	for (int i = 0; i < 4; i++) {
		bus_write(spd + 0x880 + i, 1, bank[i] ? (uint8_t)bank[i] : 1);
		bus_write(spd + 0x8c0 + 2 * i, 2, (uint16_t)size[i]);
		bus_write(spd + 0x900 + 2 * i, 2, (uint16_t)size[i]);
	}
	bus_write(spd + 0xb00, 1, (uint8_t)(*env)->GetByteField(env, self, (*env)->GetFieldID(env, c, "spd_cache", "B")));
	bus_write(spd + 0xb40, 2, (uint16_t)(*env)->GetShortField(env, self, (*env)->GetFieldID(env, c, "spd_rfreq", "S")));
	if (!agent && (*env)->GetByteField(env, self, (*env)->GetFieldID(env, c, "spd_ptype", "B")) == 1)
		bus_write(sram_base(a0, a1) + 0x800, 1, 1);	/* a CPU port: its CPU waits idle in POST (DCB) */
}
static jbyte Spd_spdGetECStatus(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0x800 + a2 * 1, 1);
}
static void Spd_spdUpdateECStatus(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jbyte a3)
{
	bus_write(spd_base(a0, a1) + 0x800 + a2 * 1, 1, (uint64_t)a3);
}
static void Spd_spdUpdateECStatusToPass(JNIEnv *env, jobject self, jint a0, jint a1)
{
	bus_write(spd_base(a0, a1) + 0x800, 1, 1);
}
static jbyte Spd_spdGetMemDimmStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0x840 + a2 * 1, 1);
}
static void Spd_spdUpdateMemDimmStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2, jbyte a3)
{
	bus_write(spd_base(a0, a1) + 0x840 + a2 * 1, 1, (uint64_t)a3);
}
static jbyte Spd_spdGetMemBankStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0x880 + a2 * 1, 1);
}
static jshort Spd_spdGetValidMemBankSize(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	return (jshort)bus_read(spd_base(a0, a1) + 0x8c0 + a2 * 2, 2);
}
static jshort Spd_spdGetMemBankSize(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	return (jshort)bus_read(spd_base(a0, a1) + 0x900 + a2 * 2, 2);
}
static void Spd_spdUpdateMemBankStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2, jbyte a3)
{
	bus_write(spd_base(a0, a1) + 0x880 + a2 * 1, 1, (uint64_t)a3);
}
static void Spd_spdUpdateMemStatusToPass(JNIEnv *env, jobject self, jint a0, jint a1)
{
	bus_write(spd_base(a0, a1) + 0x940, 1, 1);
}
static jbyte Spd_spdGetLinkStatus(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0x980 + a2 * 1, 1);
}
static void Spd_spdUpdateLinkStatus(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jbyte a3)
{
	bus_write(spd_base(a0, a1) + 0x980 + a2 * 1, 1, (uint64_t)a3);
}
static void Spd_spdUpdatePortStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(spd_base(a0, a1) + 0x9c0, 1, (uint64_t)a2);
}
static void Spd_spdUpdateAgentStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(spd_base(a0, a1) + 0xa00, 1, (uint64_t)a2);
}
static jbyte Spd_spdGetPortStatus(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0x9c0, 1);
}
static jbyte Spd_spdGetAgentStatus(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0xa00, 1);
}
static void Spd_spdUpdateSbbcStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(spd_base(a0, a1) + 0xa40, 1, (uint64_t)a2);
}
static jbyte Spd_spdGetSbbcStatus(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0xa40, 1);
}
static void Spd_spdUpdateCpuVersion(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(spd_base(a0, a1) + 0xa80, 8, (uint64_t)a2);
}
static jbyte Spd_spdGetIoCardOBP(JNIEnv *env, jobject self, jint a0, jint a1, jint a2)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0xac0 + a2 * 1, 1);
}
static void Spd_spdUpdateIoCardOBP(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jbyte a3)
{
	bus_write(spd_base(a0, a1) + 0xac0 + a2 * 1, 1, (uint64_t)a3);
}
static jbyte Spd_spdGetEcacheSize(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0xb00, 1);
}
static jshort Spd_spdGetCpuFreq(JNIEnv *env, jobject self, jint a0, jint a1)
{
	return (jshort)bus_read(spd_base(a0, a1) + 0xb40, 2);
}
static jbyte Spd_spdGetIobusStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0xb80 + a2 * 1, 1);
}
static void Spd_spdUpdateIobusStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2, jbyte a3)
{
	bus_write(spd_base(a0, a1) + 0xb80 + a2 * 1, 1, (uint64_t)a3);
}
static jbyte Spd_spdGetIocardStatus(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	return (jbyte)bus_read(spd_base(a0, a1) + 0xbc0 + a2 * 1, 1);
}
static void Spd_spdUpdateIocardStatus(JNIEnv *env, jobject self, jint a0, jint a1, jint a2, jbyte a3)
{
	bus_write(spd_base(a0, a1) + 0xbc0 + a2 * 1, 1, (uint64_t)a3);
}

/* ---- sun.serengeti.Util */
static void Util_bcopy(JNIEnv *env, jclass cls, jint a0, jint a1, jint a2)
{
	for (int i = 0; i < a2; i++)
		bus_write((uint32_t)a1 + i, 1, bus_read((uint32_t)a0 + i, 1));
}
static void Util_bzero(JNIEnv *env, jclass cls, jint a0, jint a1)
{
	for (int i = 0; i < a1; i++)
		bus_write((uint32_t)a0 + i, 1, 0);
}
static void Util_taskLock(JNIEnv *env, jclass cls)
{
	/* Java threads do their own locking */
}
static void Util_taskUnlock(JNIEnv *env, jclass cls)
{
	/* Java threads do their own locking */
}
static jint Util_intLock(JNIEnv *env, jclass cls)
{
	return 0;
}
static void Util_intUnlock(JNIEnv *env, jclass cls, jint a0)
{
	/* no interrupt level to restore */
}
static jint Util_getVxWorksInterfaceRev(JNIEnv *env, jclass cls)
{
	return board_rtos_interface();
}

/* ---- sun.serengeti.WciLinkInfo */
static void WciLinkInfo_setWciLinkInfo(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, sram_base(a0, a1), 1);
}
static void WciLinkInfo_getWciLinkInfo(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, sram_base(a0, a1), 0);
}

/* ---- sun.serengeti.XcallFailInfo */
static void XcallFailInfo_clearFailedProcCount(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_zero(sram_base(a0, a1));
}
static void XcallFailInfo_getXcallFailInfo(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_object(env, self, sram_base(a0, a1), 0);
}

/* ---- sun.serengeti.XirCmd */
static void XirCmd_xirCmdInit(JNIEnv *env, jobject self, jint a0, jint a1)
{
	sram_zero(sram_base(a0, a1));
}
static void XirCmd_xirSetCmdType(JNIEnv *env, jobject self, jint a0, jint a1, jbyte a2)
{
	bus_write(sram_base(a0, a1) + 0x800, 1, (uint8_t)a2);
}
static void XirCmd_xirSetCmdP1(JNIEnv *env, jobject self, jint a0, jint a1, jlong a2)
{
	bus_write(sram_base(a0, a1) + 0x808, 8, (uint64_t)a2);
}

/* ---- sun.serengeti.cli.CliConfig */
/* One FTP reply (continuation lines skipped): its code, the last line in line. */
static int ftp_reply(FILE *f, char *line, int size)
{
	int code = -1;
	while (fgets(line, size, f)) {
		if (code < 0)
			code = atoi(line);
		if (atoi(line) == code && line[3] == ' ')
			return code;
	}
	return -1;
}

static int tcp_connect(const char *host, const char *port)
{
	struct addrinfo hints = { .ai_family = AF_INET, .ai_socktype = SOCK_STREAM }, *ai;
	int s;
	if (getaddrinfo(host, port, &hints, &ai) != 0)
		return -1;
	s = socket(ai->ai_family, ai->ai_socktype, 0);
	if (s >= 0 && connect(s, ai->ai_addr, ai->ai_addrlen) != 0) {
		close(s);
		s = -1;
	}
	freeaddrinfo(ai);
	return s;
}

/* Stores data as file on the FTP server host (binary, passive); 0 when the server took it all. */
static int ftp_store(const char *host, const char *file, const char *user, const char *pass,
		const unsigned char *data, size_t len)
{
	char line[512], ip[32], port[8], *p;
	unsigned a[6];
	int rc = -1, d = -1, s = tcp_connect(host, "21");
	FILE *f = s < 0 ? NULL : fdopen(dup(s), "r");
	if (f == NULL || ftp_reply(f, line, sizeof line) != 220)
		goto out;
	dprintf(s, "USER %s\r\n", user);
	int code = ftp_reply(f, line, sizeof line);
	if (code == 331) {
		dprintf(s, "PASS %s\r\n", pass);
		code = ftp_reply(f, line, sizeof line);
	}
	if (code != 230)
		goto out;
	dprintf(s, "TYPE I\r\n");
	if (ftp_reply(f, line, sizeof line) != 200)
		goto out;
	dprintf(s, "PASV\r\n");
	if (ftp_reply(f, line, sizeof line) != 227 || (p = strchr(line, '(')) == NULL ||
			sscanf(p, "(%u,%u,%u,%u,%u,%u", &a[0], &a[1], &a[2], &a[3], &a[4], &a[5]) != 6)
		goto out;
	snprintf(ip, sizeof ip, "%u.%u.%u.%u", a[0], a[1], a[2], a[3]);
	snprintf(port, sizeof port, "%u", a[4] * 256 + a[5]);
	if ((d = tcp_connect(ip, port)) < 0)
		goto out;
	dprintf(s, "STOR %s\r\n", file);
	code = ftp_reply(f, line, sizeof line);
	if (code != 150 && code != 125)
		goto out;
	for (size_t done = 0; done < len;) {
		ssize_t w = write(d, data + done, len - done);
		if (w <= 0)
			goto out;
		done += w;
	}
	close(d);
	d = -1;
	if (ftp_reply(f, line, sizeof line) == 226)
		rc = 0;
	dprintf(s, "QUIT\r\n");
out:
	if (d >= 0)
		close(d);
	if (f != NULL)
		fclose(f);
	if (s >= 0)
		close(s);
	return rc;
}

/*
 * The stand-in cipher of encrypted dumps (the board RTOS's own is not here), keyed by the password's
 * MD5 that CliConfig passes: word n of the key's stream is an FNV-1a hash of the key and n, mixed.
 * Its first 16 bytes XOR zeros into the check value; the bytes after them are the keystream.
 */
static void dump_cipher(const unsigned char *key, int klen, unsigned char *p, size_t n)
{
	uint64_t k = 0;
	for (size_t i = 0; i < n; i++) {
		if (i % 8 == 0) {
			k = 0xcbf29ce484222325ULL;
			for (int j = 0; j < klen + 8; j++)
				k = (k ^ (j < klen ? key[j] : (unsigned char)((i / 8) >> 8 * (j - klen)))) * 0x100000001b3ULL;
			k = (k ^ (k >> 33)) * 0xff51afd7ed558ccdULL;
			k ^= k >> 33;
		}
		p[i] ^= (unsigned char)(k >> 8 * (i % 8));
	}
}

static void put_be32(unsigned char *p, uint32_t v)
{
	for (int i = 0; i < 4; i++)
		p[i] = (unsigned char)(v >> (24 - 8 * i));
}

/*
 * Sends size bytes of the board's memory at addr to the FTP server as CliConfig.restoreConfig reads
 * them back: MAGIC (CliConfig), the version word, the bytes, then a CRC32 of all that. Encrypted
 * (encrypt != 0), the file is CliConfig.calculateEncryptSize(size) bytes: the check value, that plain
 * dump XORed with the keystream, zero padding, then a CRC32 of all before it.
 */
static jboolean CliConfig_dumpNativeConfig(JNIEnv *env, jclass cls, jstring a0, jstring a1, jstring a2, jstring a3, jbyteArray a4, jint a5, jint a6, jint a7, jint a8)
{
	size_t len = (size_t)a6 + 12, at = a8 != 0 ? 16 : 0, size = len;
	unsigned char *buf, *p;
	if (a8 != 0)
		size = a6 <= 1024 ? (size_t)a6 + 4 : (size_t)a6 + 4 * (((size_t)a6 + 1023) / 1024) + 16;
	if (a6 < 0 || at + len + (at ? 4 : 0) > size || (buf = calloc(size, 1)) == NULL)
		return JNI_FALSE;
	p = buf + at;
	put_be32(p, 352590192);		/* MAGIC (CliConfig), then the version word */
	put_be32(p + 4, (uint32_t)a7);
	for (jint i = 0; i < a6; i++)
		p[8 + i] = (unsigned char)bus_read((uint32_t)a5 + i, 1);
	put_be32(p + len - 4, board_crc32(p, len - 4));
	if (a8 != 0) {
		jbyte *key = (*env)->GetByteArrayElements(env, a4, NULL);
		dump_cipher((unsigned char *)key, (*env)->GetArrayLength(env, a4), buf, at + len);
		(*env)->ReleaseByteArrayElements(env, a4, key, JNI_ABORT);
		put_be32(buf + size - 4, board_crc32(buf, size - 4));
	}
	const char *host = (*env)->GetStringUTFChars(env, a0, NULL);
	const char *file = (*env)->GetStringUTFChars(env, a1, NULL);
	const char *user = (*env)->GetStringUTFChars(env, a2, NULL);
	const char *pass = (*env)->GetStringUTFChars(env, a3, NULL);
	int rc = ftp_store(host, file, user, pass, buf, size);
	(*env)->ReleaseStringUTFChars(env, a0, host);
	(*env)->ReleaseStringUTFChars(env, a1, file);
	(*env)->ReleaseStringUTFChars(env, a2, user);
	(*env)->ReleaseStringUTFChars(env, a3, pass);
	free(buf);
	return rc == 0 ? JNI_TRUE : JNI_FALSE;
}
/* The plain dump (plainLen bytes) in an encrypted one of cipherLen; NULL when the check value is not the key's. */
static jbyteArray CliConfig_decryptNativeConfig(JNIEnv *env, jclass cls, jbyteArray a0, jint a1, jint a2, jbyteArray a3)
{
	size_t n = 16 + (size_t)a2;
	jbyteArray plain = NULL;
	unsigned char *buf;
	int i = 0;
	if (a2 < 0 || n + 4 > (size_t)a1 || a1 > (*env)->GetArrayLength(env, a0) || (buf = malloc(n)) == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, a0, 0, (jsize)n, (jbyte *)buf);
	jbyte *key = (*env)->GetByteArrayElements(env, a3, NULL);
	dump_cipher((unsigned char *)key, (*env)->GetArrayLength(env, a3), buf, n);
	(*env)->ReleaseByteArrayElements(env, a3, key, JNI_ABORT);
	while (i < 16 && buf[i] == 0)
		i++;
	if (i == 16 && (plain = (*env)->NewByteArray(env, a2)) != NULL)
		(*env)->SetByteArrayRegion(env, plain, 0, a2, (jbyte *)buf + 16);
	free(buf);
	return plain;
}

/* ---- sun.serengeti.cli.CliPing */
static jint CliPing_ping(JNIEnv *env, jobject self, jstring a0)
{
	const char *h = (*env)->GetStringUTFChars(env, a0, NULL);
	int rc = ping_host(h);
	(*env)->ReleaseStringUTFChars(env, a0, h);
	return rc;
}

/* ---- sun.serengeti.cli.InstructionFormatter */
static jstring InstructionFormatter_disassemble(JNIEnv *env, jclass cls, jint a0, jlong a1)
{
	char buf[64];
	snprintf(buf, sizeof buf, ".word 0x%08x", (unsigned int)a0);
	return (*env)->NewStringUTF(env, buf);
}

/* ---- sun.serengeti.fm.PPP */
/* A PPP unit is up while its local address is on an up interface of this machine (a veth end stands for
   the serial line); the local and remote address of each unit connected */
#define PPP_UNITS 8
static char ppp_local[PPP_UNITS][64], ppp_remote[PPP_UNITS][64];

/* host is an address of an up interface of this machine, or with onLink on the subnet of one */
static int ppp_address(const char *host, int onLink)
{
	struct in_addr want;
	struct ifaddrs *ifs, *i;
	int found = 0;
	if (inet_pton(AF_INET, host, &want) != 1 || getifaddrs(&ifs) != 0)
		return 0;
	for (i = ifs; i && !found; i = i->ifa_next) {
		if (!i->ifa_addr || i->ifa_addr->sa_family != AF_INET || !(i->ifa_flags & IFF_UP))
			continue;
		in_addr_t mask = onLink && i->ifa_netmask ? ((struct sockaddr_in *)i->ifa_netmask)->sin_addr.s_addr : 0xFFFFFFFF;
		found = ((((struct sockaddr_in *)i->ifa_addr)->sin_addr.s_addr ^ want.s_addr) & mask) == 0;
	}
	freeifaddrs(ifs);
	return found;
}
#define ppp_address_up(host) ppp_address(host, 0)
static void PPP_doConnect(JNIEnv *env, jclass cls, jboolean a0, jint a1, jstring a2, jstring a3, jstring a4, jint a5)
{
	const char *l = (*env)->GetStringUTFChars(env, a3, NULL);
	int up = a1 >= 0 && a1 < PPP_UNITS && ppp_address_up(l);
	if (up) {
		const char *r = (*env)->GetStringUTFChars(env, a4, NULL);
		snprintf(ppp_local[a1], sizeof ppp_local[a1], "%s", l);
		snprintf(ppp_remote[a1], sizeof ppp_remote[a1], "%s", r);
		(*env)->ReleaseStringUTFChars(env, a4, r);
	}
	(*env)->ReleaseStringUTFChars(env, a3, l);
	if (!up)
		throw_io(env, "PPP: no serial link on this stand-in");
}
static void PPP_doDisconnect(JNIEnv *env, jclass cls, jint a0)
{
	if (a0 >= 0 && a0 < PPP_UNITS)
		ppp_local[a0][0] = 0;
}
static jboolean PPP_isUp0(JNIEnv *env, jclass cls, jint a0)
{
	return a0 >= 0 && a0 < PPP_UNITS && ppp_local[a0][0] && ppp_address_up(ppp_local[a0]) ? JNI_TRUE : JNI_FALSE;
}
static jboolean PPP_init(JNIEnv *env, jclass cls, jint a0)
{
	return JNI_TRUE;
}
/* An address of this machine stands for a PPP end: as on the board, it answers only while a unit holding it
   is connected (the frame manager checks that its two ends answer no ping before it connects). A ping goes
   out only to an address on a link of this machine: the PPP links reach no further. */
static int ppp_unheld(const char *host)
{
	int i;
	for (i = 0; i < PPP_UNITS; i++)
		if (ppp_local[i][0] && (!strcmp(host, ppp_local[i]) || !strcmp(host, ppp_remote[i])))
			return 0;
	return ppp_address_up(host);
}
static jint PPP_doPing0(JNIEnv *env, jclass cls, jstring a0, jboolean a1)
{
	const char *h = (*env)->GetStringUTFChars(env, a0, NULL);
	int rc = ppp_unheld(h) || !ppp_address(h, 1) ? 2 : ping_host(h);
	if (a1 && rc != 0) {
		printf("no answer from %s\n", h);
		fflush(stdout);
	}
	(*env)->ReleaseStringUTFChars(env, a0, h);
	return rc == 0 ? 0 : -1;
}

/* ---- sun.serengeti.fm.RCMD */
/* The RTOS's rcmd: the rsh protocol over TCP port 514 from a reserved port. The request is the port where
   this end takes the command's error stream, local user, remote user and command, each ending in a NUL; the
   host connects back to that port, answers one NUL (or 1 and a message) and sends the output. A read from a
   host that stays silent ends after 34 s, as the frame manager's own wait did. */
#define RCMD_PORT "514"
#define RCMD_WAIT_SEC 34
static jfieldID rcmdHost, rcmdCmd, rcmdLUser, rcmdRUser, rcmdFd, rcmdErrFd, fdValue;

static int rcmd_timeout(int fd)
{
	struct timeval tv = { RCMD_WAIT_SEC, 0 };
	return setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
}
/* runs cmd on host: the output descriptor, *err2 the error stream's; -1 with msg on a failure */
static int rcmd_run(const char *host, const char *lu, const char *ru, const char *cmd, int *err2,
	char *msg, int size)
{
	struct addrinfo hints = { 0 }, *res;
	int port = IPPORT_RESERVED - 1, lport = IPPORT_RESERVED - 1, s = -1, l = -1, n;
	char req[1024], c;
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_STREAM;
	*err2 = -1;
	if (getaddrinfo(host, RCMD_PORT, &hints, &res) != 0) {
		snprintf(msg, size, "rcmd: %s: unknown host", host);
		return -1;
	}
	if ((s = rresvport(&port)) < 0 || rcmd_timeout(s) != 0 || connect(s, res->ai_addr, res->ai_addrlen) != 0 ||
		(l = rresvport(&lport)) < 0 || rcmd_timeout(l) != 0 || listen(l, 1) != 0) {
		snprintf(msg, size, "rcmd: %s: %s", host, strerror(errno));
		goto fail;
	}
	n = snprintf(req, sizeof req, "%d%c%s%c%s%c%s", lport, 0, lu, 0, ru, 0, cmd) + 1;
	if (n > (int)sizeof req || write(s, req, n) != n || (*err2 = accept(l, NULL, NULL)) < 0 ||
		rcmd_timeout(*err2) != 0 || read(s, &c, 1) != 1) {
		snprintf(msg, size, "rcmd: %s: protocol failure in circuit setup", host);
		goto fail;
	}
	if (c != 0) {
		n = read(s, msg, size - 1);
		msg[n > 0 ? n : 0] = 0;
		msg[strcspn(msg, "\n")] = 0;
		goto fail;
	}
	freeaddrinfo(res);
	close(l);
	return s;
fail:
	freeaddrinfo(res);
	if (*err2 >= 0)
		close(*err2);
	if (l >= 0)
		close(l);
	if (s >= 0)
		close(s);
	return -1;
}
static void rcmd_set(JNIEnv *env, jobject self, jfieldID f, int fd)
{
	(*env)->SetIntField(env, (*env)->GetObjectField(env, self, f), fdValue, fd);
}
static void RCMD_exec(JNIEnv *env, jobject self)
{
	jfieldID f[4] = { rcmdHost, rcmdLUser, rcmdRUser, rcmdCmd };
	jstring js[4];
	const char *c[4];
	char msg[256];
	int i, fd, fd2;
	for (i = 0; i < 4; i++) {
		js[i] = (*env)->GetObjectField(env, self, f[i]);
		c[i] = (*env)->GetStringUTFChars(env, js[i], NULL);
	}
	fd = rcmd_run(c[0], c[1], c[2], c[3], &fd2, msg, sizeof msg);
	for (i = 0; i < 4; i++)
		(*env)->ReleaseStringUTFChars(env, js[i], c[i]);
	if (fd < 0) {
		throw_io(env, msg);
		return;
	}
	rcmd_set(env, self, rcmdFd, fd);
	rcmd_set(env, self, rcmdErrFd, fd2);
}
static void RCMD_doClose(JNIEnv *env, jobject self)
{
	jfieldID f[2] = { rcmdFd, rcmdErrFd };
	int i, fd;
	for (i = 0; i < 2; i++) {
		fd = (*env)->GetIntField(env, (*env)->GetObjectField(env, self, f[i]), fdValue);
		if (fd >= 0)
			close(fd);
		rcmd_set(env, self, f[i], -1);
	}
}
static void RCMD_init(JNIEnv *env, jclass cls)
{
	rcmdHost = (*env)->GetFieldID(env, cls, "rHost", "Ljava/lang/String;");
	rcmdCmd = (*env)->GetFieldID(env, cls, "cmd", "Ljava/lang/String;");
	rcmdLUser = (*env)->GetFieldID(env, cls, "lUser", "Ljava/lang/String;");
	rcmdRUser = (*env)->GetFieldID(env, cls, "rUser", "Ljava/lang/String;");
	rcmdFd = (*env)->GetFieldID(env, cls, "cmdFd", "Ljava/io/FileDescriptor;");
	rcmdErrFd = (*env)->GetFieldID(env, cls, "cmdErrFd", "Ljava/io/FileDescriptor;");
	fdValue = (*env)->GetFieldID(env, (*env)->FindClass(env, "java/io/FileDescriptor"), "fd", "I");
}

/* ---- sun.serengeti.jtag.NativeJtagOps */
static jint NativeJtagOps_tapShiftMultiple(JNIEnv *env, jclass cls, jint a0, jshortArray a1, jint a2, jshortArray a3, jint a4, jint a5)
{
	uint16_t in[256], out[256];
	int words = (a5 + 15) / 16;
	if (words > 256)
		return -1;
	memset(in, 0xFF, sizeof in);
	memset(out, 0, sizeof out);
	if (a1)
		(*env)->GetShortArrayRegion(env, a1, 0, a2 < words ? a2 : words, (jshort *)in);
	jtag_shift(a0, in, a5, out);
	if (a3 && a4 > 0)
		(*env)->SetShortArrayRegion(env, a3, 0, a4 < words ? a4 : words, (jshort *)out);
	return 0;
}

/* ---- sun.serengeti.snmp.IcmpImpl */
static jlong IcmpImpl_vxGetIcmpOutAddrMaskReps(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutAddrMaskReps");
}
static jlong IcmpImpl_vxGetIcmpOutAddrMasks(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutAddrMasks");
}
static jlong IcmpImpl_vxGetIcmpOutTimestampReps(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutTimestampReps");
}
static jlong IcmpImpl_vxGetIcmpOutTimestamps(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutTimestamps");
}
static jlong IcmpImpl_vxGetIcmpOutEchoReps(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutEchoReps");
}
static jlong IcmpImpl_vxGetIcmpOutEchos(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutEchos");
}
static jlong IcmpImpl_vxGetIcmpOutRedirects(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutRedirects");
}
static jlong IcmpImpl_vxGetIcmpOutSrcQuenchs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutSrcQuenchs");
}
static jlong IcmpImpl_vxGetIcmpOutParmProbs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutParmProbs");
}
static jlong IcmpImpl_vxGetIcmpOutTimeExcds(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutTimeExcds");
}
static jlong IcmpImpl_vxGetIcmpOutDestUnreachs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutDestUnreachs");
}
static jlong IcmpImpl_vxGetIcmpOutErrors(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutErrors");
}
static jlong IcmpImpl_vxGetIcmpInEchoReps(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InEchoReps");
}
static jlong IcmpImpl_vxGetIcmpInEchos(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InEchos");
}
static jlong IcmpImpl_vxGetIcmpOutMsgs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "OutMsgs");
}
static jlong IcmpImpl_vxGetIcmpInRedirects(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InRedirects");
}
static jlong IcmpImpl_vxGetIcmpInAddrMaskReps(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InAddrMaskReps");
}
static jlong IcmpImpl_vxGetIcmpInSrcQuenchs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InSrcQuenchs");
}
static jlong IcmpImpl_vxGetIcmpInAddrMasks(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InAddrMasks");
}
static jlong IcmpImpl_vxGetIcmpInParmProbs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InParmProbs");
}
static jlong IcmpImpl_vxGetIcmpInTimestampReps(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InTimestampReps");
}
static jlong IcmpImpl_vxGetIcmpInTimeExcds(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InTimeExcds");
}
static jlong IcmpImpl_vxGetIcmpInTimestamps(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InTimestamps");
}
static jlong IcmpImpl_vxGetIcmpInDestUnreachs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InDestUnreachs");
}
static jlong IcmpImpl_vxGetIcmpInErrors(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InErrors");
}
static jlong IcmpImpl_vxGetIcmpInMsgs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Icmp", "InMsgs");
}

/* ---- sun.serengeti.snmp.IfEntryImpl */
static jlong IfEntryImpl_vxGetIfOutQLen(JNIEnv *env, jclass cls, jint a0)
{
	return 0;
}
static jlong IfEntryImpl_vxGetIfOutErrors(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 10);
}
static jlong IfEntryImpl_vxGetIfOutDiscards(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 11);
}
static jlong IfEntryImpl_vxGetIfOutNUcastPkts(JNIEnv *env, jclass cls, jint a0)
{
	return 0;
}
static jlong IfEntryImpl_vxGetIfOutUcastPkts(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 9);
}
static jlong IfEntryImpl_vxGetIfOutOctets(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 8);
}
static jlong IfEntryImpl_vxGetIfLastChange(JNIEnv *env, jclass cls, jint a0)
{
	return 0;
}
static jlong IfEntryImpl_vxGetIfInUnknownProtos(JNIEnv *env, jclass cls, jint a0)
{
	return 0;
}
static jint IfEntryImpl_vxGetIfOperStatus(JNIEnv *env, jclass cls, jint a0)
{
	char name[64];
	struct ifreq ifr;
	if (!host_if_name(a0, name, sizeof name))
		return 2;
	return if_ioctl(name, SIOCGIFFLAGS, &ifr) == 0 && (ifr.ifr_flags & IFF_UP) ? 1 : 2;
}
static jlong IfEntryImpl_vxGetIfInErrors(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 2);
}
static jlong IfEntryImpl_vxGetIfInDiscards(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 3);
}
static jlong IfEntryImpl_vxGetIfInNUcastPkts(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 7);	/* multicast */
}
static jbyteArray IfEntryImpl_vxGetIfPhysAddress(JNIEnv *env, jclass cls, jint a0)
{
	char name[64];
	struct ifreq ifr;
	memset(&ifr, 0, sizeof ifr);
	if (host_if_name(a0, name, sizeof name))
		if_ioctl(name, SIOCGIFHWADDR, &ifr);
	jbyteArray b = (*env)->NewByteArray(env, 6);
	(*env)->SetByteArrayRegion(env, b, 0, 6, (jbyte *)ifr.ifr_hwaddr.sa_data);
	return b;
}
static jlong IfEntryImpl_vxGetIfSpeed(JNIEnv *env, jclass cls, jint a0)
{
	return 100000000;
}
static jlong IfEntryImpl_vxGetIfInUcastPkts(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 1);
}
static jlong IfEntryImpl_vxGetIfInOctets(JNIEnv *env, jclass cls, jint a0)
{
	return host_if_counter(a0, 0);
}
static jint IfEntryImpl_vxGetIfMtu(JNIEnv *env, jclass cls, jint a0)
{
	char name[64];
	struct ifreq ifr;
	if (!host_if_name(a0, name, sizeof name) || if_ioctl(name, SIOCGIFMTU, &ifr) != 0)
		return 0;
	return ifr.ifr_mtu;
}
static jint IfEntryImpl_vxGetIfType(JNIEnv *env, jclass cls, jint a0)
{
	char name[64];
	if (!host_if_name(a0, name, sizeof name))
		return 1;
	return strcmp(name, "lo") == 0 ? 24 : 6;
}
static jstring IfEntryImpl_vxGetIfDescr(JNIEnv *env, jclass cls, jint a0)
{
	char name[64];
	if (!host_if_name(a0, name, sizeof name))
		return NULL;
	return (*env)->NewStringUTF(env, name);
}

/* ---- sun.serengeti.snmp.InterfacesImpl */
static jint InterfacesImpl_vxGetIfNumber(JNIEnv *env, jclass cls)
{
	return host_if_count();
}

/* ---- sun.serengeti.snmp.IpImpl */
static jlong IpImpl_vxGetIpRoutingDiscards(JNIEnv *env, jclass cls)
{
	return 0;	/* not counted by this host */
}
static jlong IpImpl_vxGetIpFragCreates(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "FragCreates");
}
static jlong IpImpl_vxGetIpFragFails(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "FragFails");
}
static jlong IpImpl_vxGetIpFragOKs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "FragOKs");
}
static jlong IpImpl_vxGetIpReasmFails(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "ReasmFails");
}
static jlong IpImpl_vxGetIpInDelivers(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "InDelivers");
}
static jlong IpImpl_vxGetIpReasmOKs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "ReasmOKs");
}
static jlong IpImpl_vxGetIpInDiscards(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "InDiscards");
}
static jlong IpImpl_vxGetIpReasmReqds(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "ReasmReqds");
}
static jlong IpImpl_vxGetIpInUnknownProtos(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "InUnknownProtos");
}
static jint IpImpl_vxGetIpReasmTimeout(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "ReasmTimeout");
}
static jlong IpImpl_vxGetIpOutNoRoutes(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "OutNoRoutes");
}
static jlong IpImpl_vxGetIpForwDatagrams(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "ForwDatagrams");
}
static jlong IpImpl_vxGetIpInAddrErrors(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "InAddrErrors");
}
static jlong IpImpl_vxGetIpOutDiscards(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "OutDiscards");
}
static jlong IpImpl_vxGetIpInHdrErrors(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "InHdrErrors");
}
static jlong IpImpl_vxGetIpOutRequests(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "OutRequests");
}
static jlong IpImpl_vxGetIpInReceives(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Ip", "InReceives");
}
static jint IpImpl_vxGetIpDefaultTTL(JNIEnv *env, jclass cls)
{
	return ipTtl ? ipTtl : (jint)host_snmp_counter("Ip", "DefaultTTL");
}
static void IpImpl_vxSetIpDefaultTTL(JNIEnv *env, jclass cls, jint a0)
{
	ipTtl = a0;
}
static jint IpImpl_vxGetIpForwarding(JNIEnv *env, jclass cls)
{
	return ipForwarding ? ipForwarding : (jint)host_snmp_counter("Ip", "Forwarding");
}
static void IpImpl_vxSetIpForwarding(JNIEnv *env, jclass cls, jint a0)
{
	ipForwarding = a0;
}

/* ---- sun.serengeti.snmp.TcpImpl */
static jlong TcpImpl_vxGetTcpOutRsts(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "OutRsts");
}
static jlong TcpImpl_vxGetTcpCurrEstab(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "CurrEstab");
}
static jlong TcpImpl_vxGetTcpInErrs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "InErrs");
}
static jlong TcpImpl_vxGetTcpEstabResets(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "EstabResets");
}
static jlong TcpImpl_vxGetTcpAttemptFails(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "AttemptFails");
}
static jlong TcpImpl_vxGetTcpRetransSegs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "RetransSegs");
}
static jlong TcpImpl_vxGetTcpPassiveOpens(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "PassiveOpens");
}
static jlong TcpImpl_vxGetTcpActiveOpens(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "ActiveOpens");
}
static jlong TcpImpl_vxGetTcpOutSegs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "OutSegs");
}
static jlong TcpImpl_vxGetTcpInSegs(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "InSegs");
}
static jint TcpImpl_vxGetTcpMaxConn(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "MaxConn");
}
static jint TcpImpl_vxGetTcpRtoMax(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "RtoMax");
}
static jint TcpImpl_vxGetTcpRtoMin(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Tcp", "RtoMin");
}

/* ---- sun.serengeti.snmp.UdpImpl */
static jlong UdpImpl_vxGetUdpOutDatagrams(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Udp", "OutDatagrams");
}
static jlong UdpImpl_vxGetUdpInErrors(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Udp", "InErrors");
}
static jlong UdpImpl_vxGetUdpNoPorts(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Udp", "NoPorts");
}
static jlong UdpImpl_vxGetUdpInDatagrams(JNIEnv *env, jclass cls)
{
	return host_snmp_counter("Udp", "InDatagrams");
}

/* ---- sun.serengeti.vxworks.Clock */
static jlong Clock_getTick(JNIEnv *env, jclass cls)
{
	return (jlong)(now_ns(CLOCK_MONOTONIC) / 1000000 * tickRate / 1000) + tickOffset;
}
static void Clock_setTick(JNIEnv *env, jclass cls, jlong a0)
{
	tickOffset = a0 - (jlong)(now_ns(CLOCK_MONOTONIC) / 1000000 * tickRate / 1000);
}
static jlong Clock_getTickRate(JNIEnv *env, jclass cls)
{
	return tickRate;
}
static void Clock_setTickRate(JNIEnv *env, jclass cls, jlong a0)
{
	if (a0 > 0)
		tickRate = a0;
}
static void Clock_setHeartbeatMode(JNIEnv *env, jclass cls, jboolean a0)
{
	board_heartbeat(a0);
}
static jlong Clock_getTime(JNIEnv *env, jclass cls)
{
	return (jlong)(now_ns(CLOCK_REALTIME) / 1000000) + timeOffset;
}
static void Clock_setTime(JNIEnv *env, jclass cls, jlong a0)
{
	timeOffset = a0 - (jlong)(now_ns(CLOCK_REALTIME) / 1000000);
}
/* The RTOS clock that Clock.setTime moves is the VM's time of day (new Date(),
   System.currentTimeMillis()): the VM reads it through clock_gettime, some JDK libraries through
   gettimeofday. The start preloads this library, so that these two add Clock.setTime's offset to
   this host's time. */
int clock_gettime(clockid_t id, struct timespec *ts)
{
	int r = host_clock_gettime(id, ts);
	if (r == 0 && (id == CLOCK_REALTIME || id == CLOCK_REALTIME_COARSE)) {
		ts->tv_sec += timeOffset / 1000;
		ts->tv_nsec += timeOffset % 1000 * 1000000;
		if (ts->tv_nsec < 0) {
			ts->tv_nsec += 1000000000;
			ts->tv_sec--;
		} else if (ts->tv_nsec >= 1000000000) {
			ts->tv_nsec -= 1000000000;
			ts->tv_sec++;
		}
	}
	return r;
}
int gettimeofday(struct timeval *restrict tv, void *restrict tz)
{
	struct timespec ts;
	int r = clock_gettime(CLOCK_REALTIME, &ts);
	tv->tv_sec = ts.tv_sec;
	tv->tv_usec = ts.tv_nsec / 1000;
	if (tz)
		memset(tz, 0, sizeof(struct timezone));
	return r;
}
static jboolean Clock_isSntpAvailable0(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}
static jlong Clock_getSntpTime(JNIEnv *env, jclass cls, jstring a0, jint a1)
{
	const char *h = (*env)->GetStringUTFChars(env, a0, NULL);
	long long t = sntp_query(h, a1);
	(*env)->ReleaseStringUTFChars(env, a0, h);
	if (t < 0)
		throw_io(env, "SNTP server did not answer");
	return t;
}
static jlong Clock_getHRTick(JNIEnv *env, jclass cls)
{
	return (jlong)now_ns(CLOCK_MONOTONIC);
}
static jlong Clock_getHRTickRate(JNIEnv *env, jclass cls)
{
	return 1000000000LL;
}

/* ---- sun.serengeti.vxworks.ManufacturingMode */
static jint ManufacturingMode_getManufacturingMode(JNIEnv *env, jclass cls)
{
	return 0;
}

/* ---- sun.serengeti.vxworks.NetConfig */
static jstring NetConfig_getHostName(JNIEnv *env, jclass cls)
{
	char h[256];
	if (hostName[0])
		return (*env)->NewStringUTF(env, hostName);
	gethostname(h, sizeof h);
	h[sizeof h - 1] = 0;
	return (*env)->NewStringUTF(env, h);
}
static void NetConfig_setHostName(JNIEnv *env, jclass cls, jstring a0)
{
	const char *h = (*env)->GetStringUTFChars(env, a0, NULL);
	snprintf(hostName, sizeof hostName, "%s", h);
	(*env)->ReleaseStringUTFChars(env, a0, h);
}
static jint NetConfig_getInetAddress(JNIEnv *env, jclass cls)
{
	return inetAddress ? inetAddress : host_address();
}
static void NetConfig_setInetAddress(JNIEnv *env, jclass cls, jint a0)
{
	inetAddress = a0;
}
static jboolean NetConfig_isLinkUp(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}
static jboolean NetConfig_addLogicalInetAddress(JNIEnv *env, jclass cls, jstring a0)
{
	return JNI_TRUE;
}
static jboolean NetConfig_removeLogicalInetAddress(JNIEnv *env, jclass cls, jstring a0)
{
	return JNI_TRUE;
}
static jboolean NetConfig_addHost(JNIEnv *env, jclass cls, jstring a0, jstring a1)
{
	return JNI_TRUE;
}
static jboolean NetConfig_removeHost(JNIEnv *env, jclass cls, jstring a0, jstring a1)
{
	return JNI_TRUE;
}
static jboolean NetConfig_setDNSQueryOrder(JNIEnv *env, jclass cls, jint a0)
{
	dnsOrder = a0;
	return JNI_TRUE;
}
static jint NetConfig_getDNSQueryOrder(JNIEnv *env, jclass cls)
{
	return dnsOrder;
}

/* ---- sun.serengeti.vxworks.PerfTool */
static jint PerfTool_startServer(JNIEnv *env, jclass cls)
{
	return -1;	/* no performance tools on this stand-in */
}
static jint PerfTool_stopServer(JNIEnv *env, jclass cls)
{
	return -1;	/* no performance tools on this stand-in */
}
static jint PerfTool_startCpuPerf(JNIEnv *env, jclass cls)
{
	return -1;	/* no performance tools on this stand-in */
}
static jint PerfTool_stopCpuPerf(JNIEnv *env, jclass cls)
{
	return -1;	/* no performance tools on this stand-in */
}
static void PerfTool_showCpuPerf(JNIEnv *env, jclass cls, jint a0)
{
}
static jint PerfTool_startMemPerf(JNIEnv *env, jclass cls)
{
	return -1;	/* no performance tools on this stand-in */
}
static jint PerfTool_stopMemPerf(JNIEnv *env, jclass cls)
{
	return -1;	/* no performance tools on this stand-in */
}
static void PerfTool_showMemPerf(JNIEnv *env, jclass cls)
{
	/* nothing measured */
}

/* ---- sun.serengeti.vxworks.SbbcInterrupts */
static jlong SbbcInterrupts_wait4sint(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&sintLock);
	while (!sintShutdown)
		pthread_cond_wait(&sintCond, &sintLock);
	sintShutdown = 0;
	pthread_mutex_unlock(&sintLock);
	return (jlong)0xFFFFFFFF00000000ULL;	/* sint -1: shutdown */
}
static void SbbcInterrupts_setEnable0(JNIEnv *env, jclass cls, jint a0, jboolean a1, jboolean a2)
{
	sintEnabled[a0 & 15] = a1;
}
static jboolean SbbcInterrupts_isEnabled0(JNIEnv *env, jclass cls, jint a0)
{
	return sintEnabled[a0 & 15];
}
static void SbbcInterrupts_clear0(JNIEnv *env, jclass cls, jint a0)
{
}
static jint SbbcInterrupts_handlerCtl0(JNIEnv *env, jclass cls, jint a0, jint a1, jint a2)
{
	return 0;
}
static jlong SbbcInterrupts_getTimeStamp0(JNIEnv *env, jclass cls, jint a0)
{
	return 0;
}
static jboolean SbbcInterrupts_init(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}
static void SbbcInterrupts_pcicShutdown(JNIEnv *env, jclass cls)
{
	/* no PCI controller interrupts */
}
static void SbbcInterrupts_sendShutdown(JNIEnv *env, jclass cls)
{
	pthread_mutex_lock(&sintLock);
	sintShutdown = 1;
	pthread_cond_broadcast(&sintCond);
	pthread_mutex_unlock(&sintLock);
}

/* ---- binding */

typedef struct {
	const char *cls, *name, *sig;
	void *fn;
} Native;

static const Native natives[] = {
	/* com.sun.comm.VxWorksDriver */
	{ "com/sun/comm/VxWorksDriver", "readRegistrySerial", "(Ljava/util/Vector;)V", (void *)VxWorksDriver_readRegistrySerial },
	{ "com/sun/comm/VxWorksDriver", "readRegistryParallel", "(Ljava/util/Vector;)V", (void *)VxWorksDriver_readRegistryParallel },
	/* com.sun.comm.VxWorksSerial */
	{ "com/sun/comm/VxWorksSerial", "openPort", "(Ljava/lang/String;)I", (void *)VxWorksSerial_openPort },
	{ "com/sun/comm/VxWorksSerial", "setSerialPortParams", "(IIIII)V", (void *)VxWorksSerial_setSerialPortParams },
	{ "com/sun/comm/VxWorksSerial", "getFlowControlMode", "(I)I", (void *)VxWorksSerial_getFlowControlMode },
	{ "com/sun/comm/VxWorksSerial", "setFlowControl", "(II)I", (void *)VxWorksSerial_setFlowControl },
	{ "com/sun/comm/VxWorksSerial", "enableShellKeys", "(IZ)I", (void *)VxWorksSerial_enableShellKeys },
	{ "com/sun/comm/VxWorksSerial", "setCRMod", "(IZ)I", (void *)VxWorksSerial_setCRMod },
	{ "com/sun/comm/VxWorksSerial", "getStatusFlags", "(I)I", (void *)VxWorksSerial_getStatusFlags },
	{ "com/sun/comm/VxWorksSerial", "setRTS", "(II)V", (void *)VxWorksSerial_setRTS },
	{ "com/sun/comm/VxWorksSerial", "setDTR", "(II)V", (void *)VxWorksSerial_setDTR },
	{ "com/sun/comm/VxWorksSerial", "registerEventThread", "(I)V", (void *)VxWorksSerial_registerEventThread },
	{ "com/sun/comm/VxWorksSerial", "waitForEvent", "()I", (void *)VxWorksSerial_waitForEvent },
	{ "com/sun/comm/VxWorksSerial", "closePort", "(I)V", (void *)VxWorksSerial_closePort },
	{ "com/sun/comm/VxWorksSerial", "available", "(I)I", (void *)VxWorksSerial_available },
	{ "com/sun/comm/VxWorksSerial", "read", "(I[BIII)I", (void *)VxWorksSerial_read },
	{ "com/sun/comm/VxWorksSerial", "write", "(I[BII)I", (void *)VxWorksSerial_write },
	/* java.net.ScSocketImpl */
	{ "java/net/ScSocketImpl", "init", "()V", (void *)ScSocketImpl_init },
	{ "java/net/ScSocketImpl", "enableTcpKeepalives", "(Ljava/io/FileDescriptor;)V", (void *)ScSocketImpl_enableTcpKeepalives },
	/* sun.serengeti.AsiComm */
	{ "sun/serengeti/AsiComm", "getByte", "(I)B", (void *)AsiComm_getByte },
	{ "sun/serengeti/AsiComm", "getShort", "(I)S", (void *)AsiComm_getShort },
	{ "sun/serengeti/AsiComm", "getInt", "(I)I", (void *)AsiComm_getInt },
	{ "sun/serengeti/AsiComm", "getLong", "(I)J", (void *)AsiComm_getLong },
	{ "sun/serengeti/AsiComm", "setByte", "(IB)V", (void *)AsiComm_setByte },
	{ "sun/serengeti/AsiComm", "setShort", "(IS)V", (void *)AsiComm_setShort },
	{ "sun/serengeti/AsiComm", "setInt", "(II)V", (void *)AsiComm_setInt },
	{ "sun/serengeti/AsiComm", "setLong", "(IJ)V", (void *)AsiComm_setLong },
	{ "sun/serengeti/AsiComm", "getBytes", "(I[BII)V", (void *)AsiComm_getBytes },
	{ "sun/serengeti/AsiComm", "setBytes", "(I[BII)V", (void *)AsiComm_setBytes },
	{ "sun/serengeti/AsiComm", "getMMU", "(I)I", (void *)AsiComm_getMMU },
	{ "sun/serengeti/AsiComm", "getTLB", "(I)I", (void *)AsiComm_getTLB },
	{ "sun/serengeti/AsiComm", "setMMU", "(II)V", (void *)AsiComm_setMMU },
	{ "sun/serengeti/AsiComm", "setTLB", "(II)V", (void *)AsiComm_setTLB },
	/* sun.serengeti.BdSliceInfo */
	{ "sun/serengeti/BdSliceInfo", "sliceInit", "(I)V", (void *)BdSliceInfo_sliceInit },
	{ "sun/serengeti/BdSliceInfo", "sliceConfig", "(IIJ)V", (void *)BdSliceInfo_sliceConfig },
	{ "sun/serengeti/BdSliceInfo", "getSliceNumber", "(I)B", (void *)BdSliceInfo_getSliceNumber },
	{ "sun/serengeti/BdSliceInfo", "getSliceStatus", "(I)B", (void *)BdSliceInfo_getSliceStatus },
	{ "sun/serengeti/BdSliceInfo", "getSliceStartPA", "(I)J", (void *)BdSliceInfo_getSliceStartPA },
	{ "sun/serengeti/BdSliceInfo", "getSliceSize", "(I)J", (void *)BdSliceInfo_getSliceSize },
	{ "sun/serengeti/BdSliceInfo", "updateSlice", "(IBBJJ)V", (void *)BdSliceInfo_updateSlice },
	/* sun.serengeti.Bspd */
	{ "sun/serengeti/Bspd", "bspdInit", "(I)V", (void *)Bspd_bspdInit },
	{ "sun/serengeti/Bspd", "bspdCopy", "(I[II)V", (void *)Bspd_bspdCopy },
	/* sun.serengeti.CpuSram */
	{ "sun/serengeti/CpuSram", "sramDownLoad", "(I[III)V", (void *)CpuSram_sramDownLoad },
	{ "sun/serengeti/CpuSram", "sramGetDownLoadAddr", "(I)J", (void *)CpuSram_sramGetDownLoadAddr },
	/* sun.serengeti.Dcb */
	{ "sun/serengeti/Dcb", "initFieldID", "()V", (void *)Dcb_initFieldID },
	{ "sun/serengeti/Dcb", "dcbLoadStructure", "(II)V", (void *)Dcb_dcbLoadStructure },
	{ "sun/serengeti/Dcb", "dcbStoreStructure", "(II)V", (void *)Dcb_dcbStoreStructure },
	{ "sun/serengeti/Dcb", "dcbGetCpuStatus", "(II)B", (void *)Dcb_dcbGetCpuStatus },
	{ "sun/serengeti/Dcb", "dcbSetCpuStatus", "(IIB)V", (void *)Dcb_dcbSetCpuStatus },
	{ "sun/serengeti/Dcb", "dcbGetCmd", "(II)B", (void *)Dcb_dcbGetCmd },
	{ "sun/serengeti/Dcb", "dcbIssueCmd", "(IIBI)V", (void *)Dcb_dcbIssueCmd },
	{ "sun/serengeti/Dcb", "dcbGetCmdAck", "(II)B", (void *)Dcb_dcbGetCmdAck },
	{ "sun/serengeti/Dcb", "dcbGetTestRc", "(II)I", (void *)Dcb_dcbGetTestRc },
	{ "sun/serengeti/Dcb", "dcbSetTestRc", "(III)V", (void *)Dcb_dcbSetTestRc },
	{ "sun/serengeti/Dcb", "dcbGetDiagLevel", "(II)B", (void *)Dcb_dcbGetDiagLevel },
	{ "sun/serengeti/Dcb", "dcbSetDiagLevel", "(IIB)V", (void *)Dcb_dcbSetDiagLevel },
	{ "sun/serengeti/Dcb", "dcbGetVerbosityLevel", "(II)B", (void *)Dcb_dcbGetVerbosityLevel },
	{ "sun/serengeti/Dcb", "dcbSetVerbosityLevel", "(IIB)V", (void *)Dcb_dcbSetVerbosityLevel },
	{ "sun/serengeti/Dcb", "dcbGetErrorLevel", "(II)B", (void *)Dcb_dcbGetErrorLevel },
	{ "sun/serengeti/Dcb", "dcbSetErrorLevel", "(IIB)V", (void *)Dcb_dcbSetErrorLevel },
	{ "sun/serengeti/Dcb", "dcbGetTcflags", "(II)I", (void *)Dcb_dcbGetTcflags },
	{ "sun/serengeti/Dcb", "dcbSetTcflags", "(III)V", (void *)Dcb_dcbSetTcflags },
	{ "sun/serengeti/Dcb", "dcbGetPV", "(II)I", (void *)Dcb_dcbGetPV },
	{ "sun/serengeti/Dcb", "dcbSetPV", "(III)V", (void *)Dcb_dcbSetPV },
	{ "sun/serengeti/Dcb", "dcbGetPrecOff", "(II)J", (void *)Dcb_dcbGetPrecOff },
	{ "sun/serengeti/Dcb", "dcbSetPrecOff", "(IIJ)V", (void *)Dcb_dcbSetPrecOff },
	{ "sun/serengeti/Dcb", "dcbGetTrecOff", "(II)J", (void *)Dcb_dcbGetTrecOff },
	{ "sun/serengeti/Dcb", "dcbSetTrecOff", "(IIJ)V", (void *)Dcb_dcbSetTrecOff },
	{ "sun/serengeti/Dcb", "dcbGetSrecOff", "(II)J", (void *)Dcb_dcbGetSrecOff },
	{ "sun/serengeti/Dcb", "dcbSetSrecOff", "(IIJ)V", (void *)Dcb_dcbSetSrecOff },
	{ "sun/serengeti/Dcb", "dcbGetHeartbeat", "(II)J", (void *)Dcb_dcbGetHeartbeat },
	{ "sun/serengeti/Dcb", "dcbGetTp1", "(II)J", (void *)Dcb_dcbGetTp1 },
	{ "sun/serengeti/Dcb", "dcbSetTp1", "(IIJ)V", (void *)Dcb_dcbSetTp1 },
	{ "sun/serengeti/Dcb", "dcbGetTp2", "(II)J", (void *)Dcb_dcbGetTp2 },
	{ "sun/serengeti/Dcb", "dcbSetTp2", "(IIJ)V", (void *)Dcb_dcbSetTp2 },
	{ "sun/serengeti/Dcb", "dcbGetTp3", "(II)J", (void *)Dcb_dcbGetTp3 },
	{ "sun/serengeti/Dcb", "dcbSetTp3", "(IIJ)V", (void *)Dcb_dcbSetTp3 },
	{ "sun/serengeti/Dcb", "dcbGetTp4", "(II)J", (void *)Dcb_dcbGetTp4 },
	{ "sun/serengeti/Dcb", "dcbSetTp4", "(IIJ)V", (void *)Dcb_dcbSetTp4 },
	{ "sun/serengeti/Dcb", "dcbGetTp5", "(II)J", (void *)Dcb_dcbGetTp5 },
	{ "sun/serengeti/Dcb", "dcbSetTp5", "(IIJ)V", (void *)Dcb_dcbSetTp5 },
	{ "sun/serengeti/Dcb", "dcbGetTp6", "(II)J", (void *)Dcb_dcbGetTp6 },
	{ "sun/serengeti/Dcb", "dcbSetTp6", "(IIJ)V", (void *)Dcb_dcbSetTp6 },
	{ "sun/serengeti/Dcb", "dcbGetSsm", "(II)B", (void *)Dcb_dcbGetSsm },
	{ "sun/serengeti/Dcb", "dcbSetSsm", "(IIB)V", (void *)Dcb_dcbSetSsm },
	{ "sun/serengeti/Dcb", "dcbGetClk", "(II)B", (void *)Dcb_dcbGetClk },
	{ "sun/serengeti/Dcb", "dcbGetAid", "(II)S", (void *)Dcb_dcbGetAid },
	{ "sun/serengeti/Dcb", "dcbGetIntlvScope", "(II)B", (void *)Dcb_dcbGetIntlvScope },
	{ "sun/serengeti/Dcb", "dcbSetIntlvArgs", "(IIBB)V", (void *)Dcb_dcbSetIntlvArgs },
	{ "sun/serengeti/Dcb", "dcbGetIsrmBoard", "(II)B", (void *)Dcb_dcbGetIsrmBoard },
	{ "sun/serengeti/Dcb", "dcbGetIsrmBdType", "(II)B", (void *)Dcb_dcbGetIsrmBdType },
	{ "sun/serengeti/Dcb", "dcbSetIsrmBoard", "(IIBB)V", (void *)Dcb_dcbSetIsrmBoard },
	{ "sun/serengeti/Dcb", "dcbSetTesteeAid", "(IIS)V", (void *)Dcb_dcbSetTesteeAid },
	{ "sun/serengeti/Dcb", "dcbGetCheetahFeatures", "(II)J", (void *)Dcb_dcbGetCheetahFeatures },
	{ "sun/serengeti/Dcb", "dcbSetCheetahFeatures", "(IIJ)V", (void *)Dcb_dcbSetCheetahFeatures },
	/* sun.serengeti.DebugController */
	{ "sun/serengeti/DebugController", "dcInit", "(II)V", (void *)DebugController_dcInit },
	{ "sun/serengeti/DebugController", "dcSetParameter", "(IIJI)V", (void *)DebugController_dcSetParameter },
	{ "sun/serengeti/DebugController", "dcGetParameter", "(III)J", (void *)DebugController_dcGetParameter },
	{ "sun/serengeti/DebugController", "dcSetCommand", "(III)V", (void *)DebugController_dcSetCommand },
	{ "sun/serengeti/DebugController", "dcGetCommand", "(II)I", (void *)DebugController_dcGetCommand },
	{ "sun/serengeti/DebugController", "dcGetResult", "(II)I", (void *)DebugController_dcGetResult },
	{ "sun/serengeti/DebugController", "Init", "()V", (void *)DebugController_Init },
	/* sun.serengeti.DimmFailInfo */
	{ "sun/serengeti/DimmFailInfo", "getDimmFailInfo", "(III)V", (void *)DimmFailInfo_getDimmFailInfo },
	/* sun.serengeti.DomSliceInfo */
	{ "sun/serengeti/DomSliceInfo", "sliceInit", "(I)V", (void *)DomSliceInfo_sliceInit },
	{ "sun/serengeti/DomSliceInfo", "sliceConfig", "(IIIJ)V", (void *)DomSliceInfo_sliceConfig },
	{ "sun/serengeti/DomSliceInfo", "sliceInvalidate", "(II)V", (void *)DomSliceInfo_sliceInvalidate },
	{ "sun/serengeti/DomSliceInfo", "getSliceNumber", "(II)B", (void *)DomSliceInfo_getSliceNumber },
	{ "sun/serengeti/DomSliceInfo", "getSliceStatus", "(II)B", (void *)DomSliceInfo_getSliceStatus },
	{ "sun/serengeti/DomSliceInfo", "getSliceStartPA", "(II)J", (void *)DomSliceInfo_getSliceStartPA },
	{ "sun/serengeti/DomSliceInfo", "getSliceSize", "(II)J", (void *)DomSliceInfo_getSliceSize },
	{ "sun/serengeti/DomSliceInfo", "updateSlice", "(IIBBJJ)V", (void *)DomSliceInfo_updateSlice },
	{ "sun/serengeti/DomSliceInfo", "sliceSwap", "(III)V", (void *)DomSliceInfo_sliceSwap },
	/* sun.serengeti.EcacheFailInfo */
	{ "sun/serengeti/EcacheFailInfo", "clearEcacheFailureCount", "(II)V", (void *)EcacheFailInfo_clearEcacheFailureCount },
	{ "sun/serengeti/EcacheFailInfo", "getEcacheFailInfo", "(II)V", (void *)EcacheFailInfo_getEcacheFailInfo },
	/* sun.serengeti.FlashProm */
	{ "sun/serengeti/FlashProm", "reset", "()V", (void *)FlashProm_reset },
	{ "sun/serengeti/FlashProm", "autoselect", "()I", (void *)FlashProm_autoselect },
	{ "sun/serengeti/FlashProm", "sectorErase", "(I)Z", (void *)FlashProm_sectorErase },
	{ "sun/serengeti/FlashProm", "chipErase", "()Z", (void *)FlashProm_chipErase },
	{ "sun/serengeti/FlashProm", "byteProgram", "(IB)Z", (void *)FlashProm_byteProgram },
	{ "sun/serengeti/FlashProm", "blockProgram", "(I[BII)Z", (void *)FlashProm_blockProgram },
	{ "sun/serengeti/FlashProm", "getByte", "(I)B", (void *)FlashProm_getByte },
	{ "sun/serengeti/FlashProm", "getBytes", "(I[BII)Z", (void *)FlashProm_getBytes },
	{ "sun/serengeti/FlashProm", "Init", "()V", (void *)FlashProm_Init },
	/* sun.serengeti.GlobalDomainFailInfo */
	{ "sun/serengeti/GlobalDomainFailInfo", "getGlobalDomainFailure", "(II)V", (void *)GlobalDomainFailInfo_getGlobalDomainFailure },
	{ "sun/serengeti/GlobalDomainFailInfo", "setGlobalDomainFailure", "(II)V", (void *)GlobalDomainFailInfo_setGlobalDomainFailure },
	/* sun.serengeti.IoSram */
	{ "sun/serengeti/IoSram", "ioSramTagInit", "(I)V", (void *)IoSram_ioSramTagInit },
	{ "sun/serengeti/IoSram", "ioSramGetObpPA", "(I)J", (void *)IoSram_ioSramGetObpPA },
	/* sun.serengeti.MemFailInfo */
	{ "sun/serengeti/MemFailInfo", "clearBankFailureCount", "(II)V", (void *)MemFailInfo_clearBankFailureCount },
	{ "sun/serengeti/MemFailInfo", "getBankFailureCount", "(II)B", (void *)MemFailInfo_getBankFailureCount },
	/* sun.serengeti.Pda */
	{ "sun/serengeti/Pda", "pdaInit", "(II)V", (void *)Pda_pdaInit },
	{ "sun/serengeti/Pda", "pdaCopy", "(I[III)V", (void *)Pda_pdaCopy },
	{ "sun/serengeti/Pda", "pdaClear", "(III)V", (void *)Pda_pdaClear },
	{ "sun/serengeti/Pda", "pdaGetIoCardOBP", "(IIII)B", (void *)Pda_pdaGetIoCardOBP },
	/* sun.serengeti.PostCpuMbx */
	{ "sun/serengeti/PostCpuMbx", "postCpuMbxTagInit", "(II)V", (void *)PostCpuMbx_postCpuMbxTagInit },
	/* sun.serengeti.PostTestList */
	{ "sun/serengeti/PostTestList", "checkSum", "(III)I", (void *)PostTestList_checkSum },
	/* sun.serengeti.PostTestListCommon */
	{ "sun/serengeti/PostTestListCommon", "getTestListInfo", "(I)V", (void *)PostTestListCommon_getTestListInfo },
	{ "sun/serengeti/PostTestListCommon", "copyProm", "(I[I)V", (void *)PostTestListCommon_copyProm },
	/* sun.serengeti.Reboot */
	{ "sun/serengeti/Reboot", "reboot0", "(Ljava/lang/String;)V", (void *)Reboot_reboot0 },
	/* sun.serengeti.Spd */
	{ "sun/serengeti/Spd", "initFieldID", "()V", (void *)Spd_initFieldID },
	{ "sun/serengeti/Spd", "spdGetSize", "()I", (void *)Spd_spdGetSize },
	{ "sun/serengeti/Spd", "spdGetEntry", "(II[I)V", (void *)Spd_spdGetEntry },
	{ "sun/serengeti/Spd", "spdLoadStructure", "(II)V", (void *)Spd_spdLoadStructure },
	{ "sun/serengeti/Spd", "spdStoreStructure", "(II)V", (void *)Spd_spdStoreStructure },
	{ "sun/serengeti/Spd", "spdGetECStatus", "(III)B", (void *)Spd_spdGetECStatus },
	{ "sun/serengeti/Spd", "spdUpdateECStatus", "(IIIB)V", (void *)Spd_spdUpdateECStatus },
	{ "sun/serengeti/Spd", "spdUpdateECStatusToPass", "(II)V", (void *)Spd_spdUpdateECStatusToPass },
	{ "sun/serengeti/Spd", "spdGetMemDimmStatus", "(IIB)B", (void *)Spd_spdGetMemDimmStatus },
	{ "sun/serengeti/Spd", "spdUpdateMemDimmStatus", "(IIBB)V", (void *)Spd_spdUpdateMemDimmStatus },
	{ "sun/serengeti/Spd", "spdGetMemBankStatus", "(IIB)B", (void *)Spd_spdGetMemBankStatus },
	{ "sun/serengeti/Spd", "spdGetValidMemBankSize", "(IIB)S", (void *)Spd_spdGetValidMemBankSize },
	{ "sun/serengeti/Spd", "spdGetMemBankSize", "(IIB)S", (void *)Spd_spdGetMemBankSize },
	{ "sun/serengeti/Spd", "spdUpdateMemBankStatus", "(IIBB)V", (void *)Spd_spdUpdateMemBankStatus },
	{ "sun/serengeti/Spd", "spdUpdateMemStatusToPass", "(II)V", (void *)Spd_spdUpdateMemStatusToPass },
	{ "sun/serengeti/Spd", "spdGetLinkStatus", "(III)B", (void *)Spd_spdGetLinkStatus },
	{ "sun/serengeti/Spd", "spdUpdateLinkStatus", "(IIIB)V", (void *)Spd_spdUpdateLinkStatus },
	{ "sun/serengeti/Spd", "spdUpdatePortStatus", "(IIB)V", (void *)Spd_spdUpdatePortStatus },
	{ "sun/serengeti/Spd", "spdUpdateAgentStatus", "(IIB)V", (void *)Spd_spdUpdateAgentStatus },
	{ "sun/serengeti/Spd", "spdGetPortStatus", "(II)B", (void *)Spd_spdGetPortStatus },
	{ "sun/serengeti/Spd", "spdGetAgentStatus", "(II)B", (void *)Spd_spdGetAgentStatus },
	{ "sun/serengeti/Spd", "spdUpdateSbbcStatus", "(IIB)V", (void *)Spd_spdUpdateSbbcStatus },
	{ "sun/serengeti/Spd", "spdGetSbbcStatus", "(II)B", (void *)Spd_spdGetSbbcStatus },
	{ "sun/serengeti/Spd", "spdUpdateCpuVersion", "(IIJ)V", (void *)Spd_spdUpdateCpuVersion },
	{ "sun/serengeti/Spd", "spdGetIoCardOBP", "(III)B", (void *)Spd_spdGetIoCardOBP },
	{ "sun/serengeti/Spd", "spdUpdateIoCardOBP", "(IIIB)V", (void *)Spd_spdUpdateIoCardOBP },
	{ "sun/serengeti/Spd", "spdGetEcacheSize", "(II)B", (void *)Spd_spdGetEcacheSize },
	{ "sun/serengeti/Spd", "spdGetCpuFreq", "(II)S", (void *)Spd_spdGetCpuFreq },
	{ "sun/serengeti/Spd", "spdGetIobusStatus", "(IIB)B", (void *)Spd_spdGetIobusStatus },
	{ "sun/serengeti/Spd", "spdUpdateIobusStatus", "(IIBB)V", (void *)Spd_spdUpdateIobusStatus },
	{ "sun/serengeti/Spd", "spdGetIocardStatus", "(IIB)B", (void *)Spd_spdGetIocardStatus },
	{ "sun/serengeti/Spd", "spdUpdateIocardStatus", "(IIIB)V", (void *)Spd_spdUpdateIocardStatus },
	/* sun.serengeti.Util */
	{ "sun/serengeti/Util", "bcopy", "(III)V", (void *)Util_bcopy },
	{ "sun/serengeti/Util", "bzero", "(II)V", (void *)Util_bzero },
	{ "sun/serengeti/Util", "taskLock", "()V", (void *)Util_taskLock },
	{ "sun/serengeti/Util", "taskUnlock", "()V", (void *)Util_taskUnlock },
	{ "sun/serengeti/Util", "intLock", "()I", (void *)Util_intLock },
	{ "sun/serengeti/Util", "intUnlock", "(I)V", (void *)Util_intUnlock },
	{ "sun/serengeti/Util", "getVxWorksInterfaceRev", "()I", (void *)Util_getVxWorksInterfaceRev },
	/* sun.serengeti.WciLinkInfo */
	{ "sun/serengeti/WciLinkInfo", "setWciLinkInfo", "(II)V", (void *)WciLinkInfo_setWciLinkInfo },
	{ "sun/serengeti/WciLinkInfo", "getWciLinkInfo", "(II)V", (void *)WciLinkInfo_getWciLinkInfo },
	/* sun.serengeti.XcallFailInfo */
	{ "sun/serengeti/XcallFailInfo", "clearFailedProcCount", "(II)V", (void *)XcallFailInfo_clearFailedProcCount },
	{ "sun/serengeti/XcallFailInfo", "getXcallFailInfo", "(II)V", (void *)XcallFailInfo_getXcallFailInfo },
	/* sun.serengeti.XirCmd */
	{ "sun/serengeti/XirCmd", "xirCmdInit", "(II)V", (void *)XirCmd_xirCmdInit },
	{ "sun/serengeti/XirCmd", "xirSetCmdType", "(IIB)V", (void *)XirCmd_xirSetCmdType },
	{ "sun/serengeti/XirCmd", "xirSetCmdP1", "(IIJ)V", (void *)XirCmd_xirSetCmdP1 },
	/* sun.serengeti.cli.CliConfig */
	{ "sun/serengeti/cli/CliConfig", "dumpNativeConfig", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[BIIII)Z", (void *)CliConfig_dumpNativeConfig },
	{ "sun/serengeti/cli/CliConfig", "decryptNativeConfig", "([BII[B)[B", (void *)CliConfig_decryptNativeConfig },
	/* sun.serengeti.cli.CliPing */
	{ "sun/serengeti/cli/CliPing", "ping", "(Ljava/lang/String;)I", (void *)CliPing_ping },
	/* sun.serengeti.cli.InstructionFormatter */
	{ "sun/serengeti/cli/InstructionFormatter", "disassemble", "(IJ)Ljava/lang/String;", (void *)InstructionFormatter_disassemble },
	/* sun.serengeti.fm.PPP */
	{ "sun/serengeti/fm/PPP", "doConnect", "(ZILjava/lang/String;Ljava/lang/String;Ljava/lang/String;I)V", (void *)PPP_doConnect },
	{ "sun/serengeti/fm/PPP", "doDisconnect", "(I)V", (void *)PPP_doDisconnect },
	{ "sun/serengeti/fm/PPP", "isUp0", "(I)Z", (void *)PPP_isUp0 },
	{ "sun/serengeti/fm/PPP", "init", "(I)Z", (void *)PPP_init },
	{ "sun/serengeti/fm/PPP", "doPing0", "(Ljava/lang/String;Z)I", (void *)PPP_doPing0 },
	/* sun.serengeti.fm.RCMD */
	{ "sun/serengeti/fm/RCMD", "exec", "()V", (void *)RCMD_exec },
	{ "sun/serengeti/fm/RCMD", "doClose", "()V", (void *)RCMD_doClose },
	{ "sun/serengeti/fm/RCMD", "init", "()V", (void *)RCMD_init },
	/* sun.serengeti.jtag.NativeJtagOps */
	{ "sun/serengeti/jtag/NativeJtagOps", "tapShiftMultiple", "(I[SI[SII)I", (void *)NativeJtagOps_tapShiftMultiple },
	/* sun.serengeti.snmp.IcmpImpl */
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutAddrMaskReps", "()J", (void *)IcmpImpl_vxGetIcmpOutAddrMaskReps },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutAddrMasks", "()J", (void *)IcmpImpl_vxGetIcmpOutAddrMasks },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutTimestampReps", "()J", (void *)IcmpImpl_vxGetIcmpOutTimestampReps },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutTimestamps", "()J", (void *)IcmpImpl_vxGetIcmpOutTimestamps },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutEchoReps", "()J", (void *)IcmpImpl_vxGetIcmpOutEchoReps },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutEchos", "()J", (void *)IcmpImpl_vxGetIcmpOutEchos },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutRedirects", "()J", (void *)IcmpImpl_vxGetIcmpOutRedirects },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutSrcQuenchs", "()J", (void *)IcmpImpl_vxGetIcmpOutSrcQuenchs },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutParmProbs", "()J", (void *)IcmpImpl_vxGetIcmpOutParmProbs },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutTimeExcds", "()J", (void *)IcmpImpl_vxGetIcmpOutTimeExcds },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutDestUnreachs", "()J", (void *)IcmpImpl_vxGetIcmpOutDestUnreachs },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutErrors", "()J", (void *)IcmpImpl_vxGetIcmpOutErrors },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInEchoReps", "()J", (void *)IcmpImpl_vxGetIcmpInEchoReps },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInEchos", "()J", (void *)IcmpImpl_vxGetIcmpInEchos },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpOutMsgs", "()J", (void *)IcmpImpl_vxGetIcmpOutMsgs },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInRedirects", "()J", (void *)IcmpImpl_vxGetIcmpInRedirects },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInAddrMaskReps", "()J", (void *)IcmpImpl_vxGetIcmpInAddrMaskReps },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInSrcQuenchs", "()J", (void *)IcmpImpl_vxGetIcmpInSrcQuenchs },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInAddrMasks", "()J", (void *)IcmpImpl_vxGetIcmpInAddrMasks },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInParmProbs", "()J", (void *)IcmpImpl_vxGetIcmpInParmProbs },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInTimestampReps", "()J", (void *)IcmpImpl_vxGetIcmpInTimestampReps },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInTimeExcds", "()J", (void *)IcmpImpl_vxGetIcmpInTimeExcds },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInTimestamps", "()J", (void *)IcmpImpl_vxGetIcmpInTimestamps },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInDestUnreachs", "()J", (void *)IcmpImpl_vxGetIcmpInDestUnreachs },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInErrors", "()J", (void *)IcmpImpl_vxGetIcmpInErrors },
	{ "sun/serengeti/snmp/IcmpImpl", "vxGetIcmpInMsgs", "()J", (void *)IcmpImpl_vxGetIcmpInMsgs },
	/* sun.serengeti.snmp.IfEntryImpl */
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfOutQLen", "(I)J", (void *)IfEntryImpl_vxGetIfOutQLen },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfOutErrors", "(I)J", (void *)IfEntryImpl_vxGetIfOutErrors },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfOutDiscards", "(I)J", (void *)IfEntryImpl_vxGetIfOutDiscards },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfOutNUcastPkts", "(I)J", (void *)IfEntryImpl_vxGetIfOutNUcastPkts },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfOutUcastPkts", "(I)J", (void *)IfEntryImpl_vxGetIfOutUcastPkts },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfOutOctets", "(I)J", (void *)IfEntryImpl_vxGetIfOutOctets },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfLastChange", "(I)J", (void *)IfEntryImpl_vxGetIfLastChange },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfInUnknownProtos", "(I)J", (void *)IfEntryImpl_vxGetIfInUnknownProtos },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfOperStatus", "(I)I", (void *)IfEntryImpl_vxGetIfOperStatus },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfInErrors", "(I)J", (void *)IfEntryImpl_vxGetIfInErrors },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfInDiscards", "(I)J", (void *)IfEntryImpl_vxGetIfInDiscards },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfInNUcastPkts", "(I)J", (void *)IfEntryImpl_vxGetIfInNUcastPkts },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfPhysAddress", "(I)[B", (void *)IfEntryImpl_vxGetIfPhysAddress },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfSpeed", "(I)J", (void *)IfEntryImpl_vxGetIfSpeed },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfInUcastPkts", "(I)J", (void *)IfEntryImpl_vxGetIfInUcastPkts },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfInOctets", "(I)J", (void *)IfEntryImpl_vxGetIfInOctets },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfMtu", "(I)I", (void *)IfEntryImpl_vxGetIfMtu },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfType", "(I)I", (void *)IfEntryImpl_vxGetIfType },
	{ "sun/serengeti/snmp/IfEntryImpl", "vxGetIfDescr", "(I)Ljava/lang/String;", (void *)IfEntryImpl_vxGetIfDescr },
	/* sun.serengeti.snmp.InterfacesImpl */
	{ "sun/serengeti/snmp/InterfacesImpl", "vxGetIfNumber", "()I", (void *)InterfacesImpl_vxGetIfNumber },
	/* sun.serengeti.snmp.IpImpl */
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpRoutingDiscards", "()J", (void *)IpImpl_vxGetIpRoutingDiscards },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpFragCreates", "()J", (void *)IpImpl_vxGetIpFragCreates },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpFragFails", "()J", (void *)IpImpl_vxGetIpFragFails },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpFragOKs", "()J", (void *)IpImpl_vxGetIpFragOKs },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpReasmFails", "()J", (void *)IpImpl_vxGetIpReasmFails },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpInDelivers", "()J", (void *)IpImpl_vxGetIpInDelivers },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpReasmOKs", "()J", (void *)IpImpl_vxGetIpReasmOKs },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpInDiscards", "()J", (void *)IpImpl_vxGetIpInDiscards },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpReasmReqds", "()J", (void *)IpImpl_vxGetIpReasmReqds },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpInUnknownProtos", "()J", (void *)IpImpl_vxGetIpInUnknownProtos },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpReasmTimeout", "()I", (void *)IpImpl_vxGetIpReasmTimeout },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpOutNoRoutes", "()J", (void *)IpImpl_vxGetIpOutNoRoutes },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpForwDatagrams", "()J", (void *)IpImpl_vxGetIpForwDatagrams },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpInAddrErrors", "()J", (void *)IpImpl_vxGetIpInAddrErrors },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpOutDiscards", "()J", (void *)IpImpl_vxGetIpOutDiscards },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpInHdrErrors", "()J", (void *)IpImpl_vxGetIpInHdrErrors },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpOutRequests", "()J", (void *)IpImpl_vxGetIpOutRequests },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpInReceives", "()J", (void *)IpImpl_vxGetIpInReceives },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpDefaultTTL", "()I", (void *)IpImpl_vxGetIpDefaultTTL },
	{ "sun/serengeti/snmp/IpImpl", "vxSetIpDefaultTTL", "(I)V", (void *)IpImpl_vxSetIpDefaultTTL },
	{ "sun/serengeti/snmp/IpImpl", "vxGetIpForwarding", "()I", (void *)IpImpl_vxGetIpForwarding },
	{ "sun/serengeti/snmp/IpImpl", "vxSetIpForwarding", "(I)V", (void *)IpImpl_vxSetIpForwarding },
	/* sun.serengeti.snmp.TcpImpl */
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpOutRsts", "()J", (void *)TcpImpl_vxGetTcpOutRsts },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpCurrEstab", "()J", (void *)TcpImpl_vxGetTcpCurrEstab },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpInErrs", "()J", (void *)TcpImpl_vxGetTcpInErrs },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpEstabResets", "()J", (void *)TcpImpl_vxGetTcpEstabResets },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpAttemptFails", "()J", (void *)TcpImpl_vxGetTcpAttemptFails },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpRetransSegs", "()J", (void *)TcpImpl_vxGetTcpRetransSegs },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpPassiveOpens", "()J", (void *)TcpImpl_vxGetTcpPassiveOpens },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpActiveOpens", "()J", (void *)TcpImpl_vxGetTcpActiveOpens },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpOutSegs", "()J", (void *)TcpImpl_vxGetTcpOutSegs },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpInSegs", "()J", (void *)TcpImpl_vxGetTcpInSegs },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpMaxConn", "()I", (void *)TcpImpl_vxGetTcpMaxConn },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpRtoMax", "()I", (void *)TcpImpl_vxGetTcpRtoMax },
	{ "sun/serengeti/snmp/TcpImpl", "vxGetTcpRtoMin", "()I", (void *)TcpImpl_vxGetTcpRtoMin },
	/* sun.serengeti.snmp.UdpImpl */
	{ "sun/serengeti/snmp/UdpImpl", "vxGetUdpOutDatagrams", "()J", (void *)UdpImpl_vxGetUdpOutDatagrams },
	{ "sun/serengeti/snmp/UdpImpl", "vxGetUdpInErrors", "()J", (void *)UdpImpl_vxGetUdpInErrors },
	{ "sun/serengeti/snmp/UdpImpl", "vxGetUdpNoPorts", "()J", (void *)UdpImpl_vxGetUdpNoPorts },
	{ "sun/serengeti/snmp/UdpImpl", "vxGetUdpInDatagrams", "()J", (void *)UdpImpl_vxGetUdpInDatagrams },
	/* sun.serengeti.vxworks.Clock */
	{ "sun/serengeti/vxworks/Clock", "getTick", "()J", (void *)Clock_getTick },
	{ "sun/serengeti/vxworks/Clock", "setTick", "(J)V", (void *)Clock_setTick },
	{ "sun/serengeti/vxworks/Clock", "getTickRate", "()J", (void *)Clock_getTickRate },
	{ "sun/serengeti/vxworks/Clock", "setTickRate", "(J)V", (void *)Clock_setTickRate },
	{ "sun/serengeti/vxworks/Clock", "setHeartbeatMode", "(Z)V", (void *)Clock_setHeartbeatMode },
	{ "sun/serengeti/vxworks/Clock", "getTime", "()J", (void *)Clock_getTime },
	{ "sun/serengeti/vxworks/Clock", "setTime", "(J)V", (void *)Clock_setTime },
	{ "sun/serengeti/vxworks/Clock", "isSntpAvailable0", "()Z", (void *)Clock_isSntpAvailable0 },
	{ "sun/serengeti/vxworks/Clock", "getSntpTime", "(Ljava/lang/String;I)J", (void *)Clock_getSntpTime },
	{ "sun/serengeti/vxworks/Clock", "getHRTick", "()J", (void *)Clock_getHRTick },
	{ "sun/serengeti/vxworks/Clock", "getHRTickRate", "()J", (void *)Clock_getHRTickRate },
	/* sun.serengeti.vxworks.ManufacturingMode */
	{ "sun/serengeti/vxworks/ManufacturingMode", "getManufacturingMode", "()I", (void *)ManufacturingMode_getManufacturingMode },
	/* sun.serengeti.vxworks.NetConfig */
	{ "sun/serengeti/vxworks/NetConfig", "getHostName", "()Ljava/lang/String;", (void *)NetConfig_getHostName },
	{ "sun/serengeti/vxworks/NetConfig", "setHostName", "(Ljava/lang/String;)V", (void *)NetConfig_setHostName },
	{ "sun/serengeti/vxworks/NetConfig", "getInetAddress", "()I", (void *)NetConfig_getInetAddress },
	{ "sun/serengeti/vxworks/NetConfig", "setInetAddress", "(I)V", (void *)NetConfig_setInetAddress },
	{ "sun/serengeti/vxworks/NetConfig", "isLinkUp", "()Z", (void *)NetConfig_isLinkUp },
	{ "sun/serengeti/vxworks/NetConfig", "addLogicalInetAddress", "(Ljava/lang/String;)Z", (void *)NetConfig_addLogicalInetAddress },
	{ "sun/serengeti/vxworks/NetConfig", "removeLogicalInetAddress", "(Ljava/lang/String;)Z", (void *)NetConfig_removeLogicalInetAddress },
	{ "sun/serengeti/vxworks/NetConfig", "addHost", "(Ljava/lang/String;Ljava/lang/String;)Z", (void *)NetConfig_addHost },
	{ "sun/serengeti/vxworks/NetConfig", "removeHost", "(Ljava/lang/String;Ljava/lang/String;)Z", (void *)NetConfig_removeHost },
	{ "sun/serengeti/vxworks/NetConfig", "setDNSQueryOrder", "(I)Z", (void *)NetConfig_setDNSQueryOrder },
	{ "sun/serengeti/vxworks/NetConfig", "getDNSQueryOrder", "()I", (void *)NetConfig_getDNSQueryOrder },
	/* sun.serengeti.vxworks.PerfTool */
	{ "sun/serengeti/vxworks/PerfTool", "startServer", "()I", (void *)PerfTool_startServer },
	{ "sun/serengeti/vxworks/PerfTool", "stopServer", "()I", (void *)PerfTool_stopServer },
	{ "sun/serengeti/vxworks/PerfTool", "startCpuPerf", "()I", (void *)PerfTool_startCpuPerf },
	{ "sun/serengeti/vxworks/PerfTool", "stopCpuPerf", "()I", (void *)PerfTool_stopCpuPerf },
	{ "sun/serengeti/vxworks/PerfTool", "showCpuPerf", "(I)V", (void *)PerfTool_showCpuPerf },
	{ "sun/serengeti/vxworks/PerfTool", "startMemPerf", "()I", (void *)PerfTool_startMemPerf },
	{ "sun/serengeti/vxworks/PerfTool", "stopMemPerf", "()I", (void *)PerfTool_stopMemPerf },
	{ "sun/serengeti/vxworks/PerfTool", "showMemPerf", "()V", (void *)PerfTool_showMemPerf },
	/* sun.serengeti.vxworks.SbbcInterrupts */
	{ "sun/serengeti/vxworks/SbbcInterrupts", "wait4sint", "()J", (void *)SbbcInterrupts_wait4sint },
	{ "sun/serengeti/vxworks/SbbcInterrupts", "setEnable0", "(IZZ)V", (void *)SbbcInterrupts_setEnable0 },
	{ "sun/serengeti/vxworks/SbbcInterrupts", "isEnabled0", "(I)Z", (void *)SbbcInterrupts_isEnabled0 },
	{ "sun/serengeti/vxworks/SbbcInterrupts", "clear0", "(I)V", (void *)SbbcInterrupts_clear0 },
	{ "sun/serengeti/vxworks/SbbcInterrupts", "handlerCtl0", "(III)I", (void *)SbbcInterrupts_handlerCtl0 },
	{ "sun/serengeti/vxworks/SbbcInterrupts", "getTimeStamp0", "(I)J", (void *)SbbcInterrupts_getTimeStamp0 },
	{ "sun/serengeti/vxworks/SbbcInterrupts", "init", "()Z", (void *)SbbcInterrupts_init },
	{ "sun/serengeti/vxworks/SbbcInterrupts", "pcicShutdown", "()V", (void *)SbbcInterrupts_pcicShutdown },
	{ "sun/serengeti/vxworks/SbbcInterrupts", "sendShutdown", "()V", (void *)SbbcInterrupts_sendShutdown },
};

int register_all(JNIEnv *env)
{
	jclass lc = (*env)->FindClass(env, "java/lang/ClassLoader");
	jobject loader = (*env)->CallStaticObjectMethod(env, lc,
	    (*env)->GetStaticMethodID(env, lc, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
	jmethodID loadClass = (*env)->GetMethodID(env, lc, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
	int bound = 0, n = (int)(sizeof natives / sizeof natives[0]);
	const char *last = NULL;
	jclass c = NULL;
	for (int i = 0; i < n; i++) {
		if (last == NULL || strcmp(last, natives[i].cls) != 0) {
			char name[256];
			last = natives[i].cls;
			snprintf(name, sizeof name, "%s", last);
			for (char *p = name; *p; p++)
				if (*p == '/')
					*p = '.';
			/* loadClass links without initialising: static blocks may call these natives */
			c = (*env)->CallObjectMethod(env, loader, loadClass, (*env)->NewStringUTF(env, name));
			if ((*env)->ExceptionCheck(env)) {
				(*env)->ExceptionClear(env);
				fprintf(stderr, "libNativ: class %s not found\n", name);
				c = NULL;
			}
		}
		if (c == NULL)
			continue;
		JNINativeMethod m = { (char *)natives[i].name, (char *)natives[i].sig, natives[i].fn };
		if ((*env)->RegisterNatives(env, c, &m, 1) != 0) {
			(*env)->ExceptionClear(env);
			fprintf(stderr, "libNativ: cannot bind %s.%s%s\n", natives[i].cls, natives[i].name, natives[i].sig);
		} else {
			bound++;
		}
	}
	return bound;
}

static const char *setting(JNIEnv *env, const char *prop, const char *var, const char *dflt, char *buf, size_t size)
{
	jclass sc = (*env)->FindClass(env, "java/lang/System");
	jstring v = (*env)->CallStaticObjectMethod(env, sc,
	    (*env)->GetStaticMethodID(env, sc, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
	    (*env)->NewStringUTF(env, prop));
	if (v) {
		const char *s = (*env)->GetStringUTFChars(env, v, NULL);
		snprintf(buf, size, "%s", s);
		(*env)->ReleaseStringUTFChars(env, v, s);
	} else {
		snprintf(buf, size, "%s", getenv(var) ? getenv(var) : dflt);
	}
	return buf;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	char state[1024], chassis[1024];
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	board_init(env, setting(env, "scapp.state", "SCAPP_STATE", "target/state", state, sizeof state),
	    setting(env, "scapp.chassis", "SCAPP_CHASSIS", "stubs/chassis.txt", chassis, sizeof chassis));
	register_all(env);
	return JNI_VERSION_1_6;
}
