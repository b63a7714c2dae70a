/* Device stand-in (libNativ): a plain OBP for the domain that POST hands over (POST.md section 7). It
   writes OBP's signature, keeps the OBP console in the domain's IOSRAM with an "ok " prompt that echoes
   what is typed, and answers a break. No command interpreter, no mailbox messages, no OS. */
#include "nativ.h"

#include <pthread.h>
#include <unistd.h>

#define TOC_MAGIC	0x544F435352414D00ull	/* "TOCSRAM" */
#define CONS_MAGIC	0x434F4E00u		/* a console area's header as the SC writes it */
#define OBP_RUN		0x4F420100u		/* sig "OB", state SIGST_RUN */
#define SEND_BREAK	0x4u			/* the SC's interrupt reason for a break */

static pthread_mutex_t obpLock = PTHREAD_MUTEX_INITIALIZER;
static uint32_t obpSram;	/* the IOSRAM of the domain that OBP runs in, 0 while none */

/* The console address of an IOSRAM entry (keys are left-aligned ASCII), 0 where the key is missing. */
static uint32_t toc_entry(uint32_t sram, const char *key)
{
	uint64_t k = 0;
	for (int i = 0; i < 8; i++)
		k = k << 8 | (uint8_t)(*key ? *key++ : 0);
	uint32_t n = (uint32_t)console_read(sram + 12, 4);
	for (uint32_t i = 0; i < n && i < 32; i++)
		if (console_read(sram + 16 + 16 * i, 8) == k)
			return sram + (uint32_t)console_read(sram + 28 + 16 * i, 4);
	return 0;
}

/* The domain's IOSRAM: an SBBC's SRAM holding a global I/O SRAM table (type 3) whose OBP console the SC
   has set up. */
static uint32_t domain_iosram(void)
{
	for (uint32_t s = 0x10100000; s < 0x12000000; s += 0x200000) {
		uint32_t c;
		if (console_read(s, 8) == TOC_MAGIC && console_read(s + 9, 1) == 3 &&
		    (c = toc_entry(s, "OBPCONS")) && console_read(c, 4) == CONS_MAGIC)
			return s;
	}
	return 0;
}

/* Puts text into the ring that the SC reads (begin, end, read and write pointers at 28-40); what does
   not fit is lost. */
static void put(uint32_t cons, const char *s, int n)
{
	uint32_t begin = (uint32_t)console_read(cons + 28, 4), end = (uint32_t)console_read(cons + 32, 4);
	uint32_t w = (uint32_t)console_read(cons + 40, 4);
	for (int i = 0; i < n; i++) {
		uint32_t next = w + 1 == end ? begin : w + 1;
		if (next == (uint32_t)console_read(cons + 36, 4))
			break;
		console_write(cons + w, 1, (uint8_t)s[i]);
		w = next;
	}
	console_write(cons + 40, 4, w);
}

/* Runs until the SC takes the domain back: its signature or its console header changed by the code. */
static void *obp_run(void *arg)
{
	uint32_t sram = (uint32_t)(uintptr_t)arg, sig = toc_entry(sram, "SIGBLCK");
	uint32_t cons = toc_entry(sram, "OBPCONS"), reason = toc_entry(sram, "SCOBPIR");
	uint32_t mask = toc_entry(sram, "SCOBPIE");
	console_write(mask, 4, console_read(mask, 4) | SEND_BREAK);	/* OBP takes the SC's breaks */
	sleep(1);	/* OBP's own start, while POST hands it the other CPUs */
	put(cons, "ok ", 3);
	while (console_read(sig + 8, 4) == OBP_RUN && console_read(cons, 4) == CONS_MAGIC) {
		uint32_t r = (uint32_t)console_read(reason, 4);
		if (r & SEND_BREAK) {
			console_write(reason, 4, r & ~SEND_BREAK);
			put(cons, "\r\nok ", 5);
		}
		/* what the user typed: the ring that the SC writes (pointers at 12-24) */
		uint32_t begin = (uint32_t)console_read(cons + 12, 4), end = (uint32_t)console_read(cons + 16, 4);
		for (uint32_t rd = (uint32_t)console_read(cons + 20, 4); rd != (uint32_t)console_read(cons + 24, 4);) {
			char c = (char)console_read(cons + rd, 1);
			rd = rd + 1 == end ? begin : rd + 1;
			console_write(cons + 20, 4, rd);
			if (c == '\r')
				put(cons, "\r\nok ", 5);
			else
				put(cons, &c, 1);
		}
		usleep(20000);
	}
	pthread_mutex_lock(&obpLock);
	obpSram = 0;
	pthread_mutex_unlock(&obpLock);
	return NULL;
}

/* POST hands CPU aid to OBP (the DCB's enter-OBP command): its signature and the domain's read OBP
   running, and OBP starts on the domain's console unless it runs already. */
void obp_enter(int aid)
{
	uint32_t sram = domain_iosram();
	if (sram == 0)
		return;
	uint32_t sig = toc_entry(sram, "SIGBLCK");
	console_write(sig + 16 + 4 * (uint32_t)aid, 4, OBP_RUN);
	console_write(sig + 8, 4, OBP_RUN);
	pthread_mutex_lock(&obpLock);
	if (obpSram == 0) {
		pthread_t t;
		obpSram = sram;
		pthread_create(&t, NULL, obp_run, (void *)(uintptr_t)sram);
		pthread_detach(t);
	}
	pthread_mutex_unlock(&obpLock);
}
