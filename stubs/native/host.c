/* Device stand-in (libNativ): the RTOS facts that come from this host (console, network counters). */
#include "nativ.h"

#include <arpa/inet.h>
#include <errno.h>
#include <ifaddrs.h>
#include <net/if.h>
#include <poll.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <termios.h>
#include <unistd.h>

void throw_class(JNIEnv *env, const char *cls, const char *msg)
{
	jclass c = (*env)->FindClass(env, cls);
	if (c)
		(*env)->ThrowNew(env, c, msg);
}

void throw_io(JNIEnv *env, const char *msg)
{
	throw_class(env, "java/io/IOException", msg);
}

/* ---- the serial console /tyCo/0: this process's stdin and stdout */

static pthread_mutex_t brkLock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t brkCond = PTHREAD_COND_INITIALIZER;
static int breaks;
static int isTty;
static struct termios saved;

void host_console_restore(void)
{
	if (isTty)
		tcsetattr(0, TCSANOW, &saved);
}

jint host_console_open(void)
{
	if (isatty(0) && tcgetattr(0, &saved) == 0) {
		struct termios t = saved;
		/* raw input as on the board's UART; a break reads as FF 00 00 */
		t.c_iflag &= ~(IGNBRK | BRKINT | ISTRIP | INLCR | IGNCR | ICRNL | IXON);
		t.c_iflag |= PARMRK;
		t.c_lflag &= ~(ECHO | ECHONL | ICANON | IEXTEN);	/* ^C still ends the program here */
		t.c_cc[VMIN] = 1;
		t.c_cc[VTIME] = 0;
		tcsetattr(0, TCSANOW, &t);
		isTty = 1;
		atexit(host_console_restore);
	}
	return 1;
}

static void note_break(void)
{
	pthread_mutex_lock(&brkLock);
	breaks++;
	pthread_cond_broadcast(&brkCond);
	pthread_mutex_unlock(&brkLock);
}

void host_console_wait_break(void)
{
	pthread_mutex_lock(&brkLock);
	int seen = breaks;
	while (breaks == seen)
		pthread_cond_wait(&brkCond, &brkLock);
	pthread_mutex_unlock(&brkLock);
}

jint host_console_available(void)
{
	struct pollfd p = { 0, POLLIN, 0 };
	return poll(&p, 1, 0) > 0 && (p.revents & POLLIN) ? 1 : 0;
}

jint host_console_read(JNIEnv *env, jbyteArray b, jint off, jint len, jint timeout)
{
	unsigned char buf[512];
	if (len <= 0)
		return 0;
	if (len > (jint)sizeof buf)
		len = sizeof buf;
	for (;;) {
		struct pollfd p = { 0, POLLIN, 0 };
		int r = poll(&p, 1, timeout < 0 ? -1 : timeout);
		if (r == 0)
			return 0;
		if (r < 0) {
			if (errno == EINTR)
				continue;
			throw_io(env, strerror(errno));
			return -1;
		}
		ssize_t n = read(0, buf, len);
		if (n == 0) {		/* nothing attached any more: the line stays quiet */
			for (;;)
				pause();
		}
		if (n < 0) {
			if (errno == EINTR || errno == EAGAIN)
				continue;
			throw_io(env, strerror(errno));
			return -1;
		}
		/* with PARMRK: FF FF is a data byte FF, FF 00 00 a break */
		int o = 0;
		for (int i = 0; i < n; i++) {
			if (isTty && buf[i] == 0xFF && i + 1 < n) {
				if (buf[i + 1] == 0xFF) {
					buf[o++] = 0xFF;
					i++;
				} else if (buf[i + 1] == 0 && i + 2 < n) {
					if (buf[i + 2] == 0)
						note_break();
					i += 2;
				}
				continue;
			}
			buf[o++] = buf[i];
		}
		if (o == 0)
			continue;
		(*env)->SetByteArrayRegion(env, b, off, o, (jbyte *)buf);
		return o;
	}
}

void host_console_write(JNIEnv *env, jbyteArray b, jint off, jint len)
{
	jbyte buf[1024];
	while (len > 0) {
		int n = len > (jint)sizeof buf ? (int)sizeof buf : len;
		(*env)->GetByteArrayRegion(env, b, off, n, buf);
		for (int done = 0; done < n;) {
			ssize_t w = write(1, buf + done, n - done);
			if (w < 0) {
				if (errno == EINTR)
					continue;
				return;
			}
			done += w;
		}
		off += n;
		len -= n;
	}
}

/* ---- MIB-II counters from /proc/net/snmp and /proc/net/dev */

long long host_snmp_counter(const char *proto, const char *name)
{
	FILE *fp = fopen("/proc/net/snmp", "r");
	if (!fp)
		return 0;
	char head[4096], vals[4096];
	long long result = 0;
	size_t plen = strlen(proto);
	while (fgets(head, sizeof head, fp) && fgets(vals, sizeof vals, fp)) {
		if (strncmp(head, proto, plen) != 0 || head[plen] != ':')
			continue;
		char *hs, *vs;
		char *h = strtok_r(head + plen + 1, " \n", &hs);
		char *v = strtok_r(vals + plen + 1, " \n", &vs);
		while (h && v) {
			if (strcmp(h, name) == 0) {
				result = atoll(v);
				break;
			}
			h = strtok_r(NULL, " \n", &hs);
			v = strtok_r(NULL, " \n", &vs);
		}
		break;
	}
	fclose(fp);
	return result;
}

/* index 1..n over the interfaces of /proc/net/dev; fields 0-7 receive, 8-15 transmit */
static int if_line(int index, char *name, int size, long long *fields)
{
	FILE *fp = fopen("/proc/net/dev", "r");
	if (!fp)
		return 0;
	char line[512];
	int i = 0, found = 0;
	while (fgets(line, sizeof line, fp)) {
		char *colon = strchr(line, ':');
		if (!colon)
			continue;
		if (++i != index)
			continue;
		*colon = 0;
		char *n = line;
		while (*n == ' ')
			n++;
		if (name)
			snprintf(name, size, "%s", n);
		if (fields) {
			char *p = colon + 1;
			for (int f = 0; f < 16; f++)
				fields[f] = strtoll(p, &p, 10);
		}
		found = 1;
		break;
	}
	fclose(fp);
	return found;
}

int host_if_count(void)
{
	int n = 0;
	while (if_line(n + 1, NULL, 0, NULL))
		n++;
	return n;
}

int host_if_name(int index, char *name, int size)
{
	return if_line(index, name, size, NULL);
}

long long host_if_counter(int index, int field)
{
	long long f[16] = { 0 };
	if (!if_line(index, NULL, 0, f))
		return 0;
	return f[field];
}

/* ---- the DHCP lease the RTOS holds: this host's name, its first non-loopback IPv4 address and netmask */

void host_lease(char *name, int nameSize, char *addr, char *mask)
{
	struct ifaddrs *ifs, *i;
	gethostname(name, nameSize - 1);
	strcpy(addr, "127.0.0.1");
	strcpy(mask, "255.0.0.0");
	if (getifaddrs(&ifs) != 0)
		return;
	for (i = ifs; i; i = i->ifa_next) {
		if (i->ifa_addr && i->ifa_netmask && i->ifa_addr->sa_family == AF_INET && !(i->ifa_flags & IFF_LOOPBACK)) {
			inet_ntop(AF_INET, &((struct sockaddr_in *)i->ifa_addr)->sin_addr, addr, 16);
			inet_ntop(AF_INET, &((struct sockaddr_in *)i->ifa_netmask)->sin_addr, mask, 16);
			break;
		}
	}
	freeifaddrs(ifs);
}
