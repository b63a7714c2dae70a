/* Device stand-in (libNativ): the SC board's memory map, its devices and the chassis behind it. */
#include "nativ.h"

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

/* ---- memory: two spaces (the PCI/local map and the console bus), 4 KB pages made on first use */

#define PAGE_BITS 12
#define PAGE_SIZE (1u << PAGE_BITS)
static uint8_t **pages[2];
static pthread_mutex_t busLock = PTHREAD_MUTEX_INITIALIZER;

typedef struct {
	uint32_t base, size;
	uint8_t *mem;
	const char *file;
	uint8_t fill;
	uint8_t post;		/* a board's flash PROM on the console bus: the safari type of its POST image */
} Region;

/* Non-volatile parts, each a file in the state folder. */
static Region regions[] = {
	{ 0x37000000, 0x2000,   NULL, "tod-nvram.bin",  0x00 },	/* M48T59 NVRAM + clock */
	{ 0x37100000, 0x80000,  NULL, "nvci-flash.bin", 0xFF },	/* NVCI flash, 8 x 64 KB */
	{ 0x38900000, 0x10000,  NULL, "sc-sram.bin",    0x00 },	/* SC SRAM */
	{ 0x36000000, 0x800000, NULL, "sc-app-flash.bin", 0xFF },	/* SC application flash (ScAppFlash), 4 x 2 MB */
	{ 0x20000000, 0x200000, NULL, "rtos-flash.bin", 0xFF },	/* RTOS flash (RTOSFlash), 32 x 64 KB */
	{ 0x14000000, 0x200000, NULL, "flash-SB0-FP0.bin", 0xFF, 1 },	/* boards' flash PROMs (console bus): SB0 */
	{ 0x14800000, 0x200000, NULL, "flash-SB0-FP1.bin", 0xFF, 1 },
	{ 0x1A000000, 0x200000, NULL, "flash-IB6-FP0.bin", 0xFF, 2 },	/* IB6 */
};
#define NREGIONS (sizeof(regions) / sizeof(regions[0]))

static char stateDir[1024];

static uint8_t *byte_at(int space, uint32_t addr)
{
	for (unsigned i = 0; i < NREGIONS; i++)
		if (regions[i].mem && (regions[i].post != 0) == space && addr - regions[i].base < regions[i].size)
			return regions[i].mem + (addr - regions[i].base);
	uint8_t **pg = &pages[space][addr >> PAGE_BITS];
	if (*pg == NULL)
		*pg = calloc(1, PAGE_SIZE);
	return *pg + (addr & (PAGE_SIZE - 1));
}

static uint64_t mem_get(int space, uint32_t addr, int size)
{
	uint64_t v = 0;
	for (int i = 0; i < size; i++)
		v = (v << 8) | *byte_at(space, addr + i);
	return v;
}

static void mem_put(int space, uint32_t addr, int size, uint64_t v)
{
	for (int i = size - 1; i >= 0; i--) {
		*byte_at(space, addr + i) = (uint8_t)v;
		v >>= 8;
	}
}

static void *map_file(const char *name, uint32_t size, uint8_t fill, int *fresh)
{
	char path[1200];
	snprintf(path, sizeof path, "%s/%s", stateDir, name);
	int fd = open(path, O_RDWR | O_CREAT, 0644);
	if (fd < 0) {
		fprintf(stderr, "libNativ: cannot open %s: %s\n", path, strerror(errno));
		return NULL;
	}
	struct stat st;
	fstat(fd, &st);
	*fresh = st.st_size < (off_t)size;
	if (*fresh) {
		uint8_t *buf = malloc(size);
		memset(buf, fill, size);
		if (st.st_size > 0)
			pread(fd, buf, st.st_size, 0);
		pwrite(fd, buf, size, 0);
		free(buf);
	}
	void *m = mmap(NULL, size, PROT_READ | PROT_WRITE, MAP_SHARED, fd, 0);
	close(fd);
	return m == MAP_FAILED ? NULL : m;
}

/* ---- SBBC registers and the other fixed places the drivers use */

#define SBBC_REGS     0x38800000u
#define REG(off)      (SBBC_REGS + (off))
#define FRU_PRESENT   0x388A0000u
#define CONSOLE_WIN   0x3C000000u
#define EPLD          0x37500000u
#define TOD_CLOCK     0x37001FF8u

static uint32_t presence = 0xFFFFFFFF;

/* ---- the lines between the two SCs: heartbeat, reset and the ID board's semaphore, kept in a small
   file that two runs share (SCAPP_PEER_LINK; without it these lines stay as on a lone SC) */

#define OTHER_SC_BUS  29	/* the other SC's switch 0x27: bits 0-1 its CPU and SBBC reset, low active */
#define ID_BOARD_BUS  25	/* the ID board's switch 0x27: REQUEST 0x20 (low: asked), GRANT 0x10 */
#define SC_HEARTBEAT  0x1000000u	/* SBBC register 0x2300 bit 24: the other SC's heartbeat seen */

typedef struct {
	long long hbStamp[2];	/* each slot's last heartbeat pulse (CLOCK_MONOTONIC ns) */
	int hbOn[2];		/* its clock drives the heartbeat (the main SC) */
	int resetReq[2];	/* reset edges posted to each slot */
	int semOwner;		/* the ID board's semaphore: 0 free, else 1 + the slot that holds it */
	int resetHold[2];	/* each slot held in reset by the other */
} PeerLink;

static volatile PeerLink *peer;
static int mySlot;
static long long hbCleared;

/* The RTOS clock tick: pulses the heartbeat while it is on, and takes a reset posted by the other SC
   as the board would (a reboot, status 3). */
static void *peer_tick(void *arg)
{
	int seen = peer->resetReq[mySlot];
	for (;;) {
		if (peer->hbOn[mySlot])
			peer->hbStamp[mySlot] = (long long)now_ns(CLOCK_MONOTONIC);
		if (peer->resetReq[mySlot] != seen) {
			fprintf(stderr, "libNativ: reset by the other SC\n");
			board_sync();
			board_note_reboot();
			_exit(3);
		}
		usleep(10000);
	}
	return NULL;
}

void board_heartbeat(int on)
{
	if (peer)
		peer->hbOn[mySlot] = on;
}

/* A write to a switch 0x27 of the SC's own I2C: the other SC's reset lines, or the ID board's
   semaphore (taken while free by REQUEST low, freed by REQUEST high) */
static void peer_switch(int bus, uint8_t was, uint8_t v)
{
	int other = 1 - mySlot;
	if (bus == OTHER_SC_BUS) {
		if (was & 3 & ~v) {
			__sync_bool_compare_and_swap(&peer->semOwner, other + 1, 0);
			__sync_fetch_and_add(&peer->resetReq[other], 1);
		}
		peer->resetHold[other] = (v & 3) != 3;
	} else if (bus == ID_BOARD_BUS) {
		if (!(v & 0x20))
			__sync_bool_compare_and_swap(&peer->semOwner, 0, mySlot + 1);
		else
			__sync_bool_compare_and_swap(&peer->semOwner, mySlot + 1, 0);
	}
}

/* Opened after the chassis file gave the slot: this SC's lines start released, a hold by the other
   SC keeps it from booting. */
static void peer_open(const char *file)
{
	int fd = open(file, O_RDWR | O_CREAT, 0666);
	if (fd < 0 || ftruncate(fd, 4096) != 0) {
		fprintf(stderr, "libNativ: cannot open %s: %s\n", file, strerror(errno));
		return;
	}
	void *m = mmap(NULL, 4096, PROT_READ | PROT_WRITE, MAP_SHARED, fd, 0);
	close(fd);
	if (m == MAP_FAILED)
		return;
	peer = m;
	peer->hbOn[mySlot] = 0;
	peer->resetHold[1 - mySlot] = 0;
	__sync_bool_compare_and_swap(&peer->semOwner, mySlot + 1, 0);
	if (peer->resetHold[mySlot])
		fprintf(stderr, "libNativ: held in reset by the other SC\n");
	while (peer->resetHold[mySlot])
		usleep(100000);
	pthread_t t;
	pthread_create(&t, NULL, peer_tick, NULL);
}

/* ---- M48T59 clock: registers latched from this host's time plus an offset kept in the NVRAM file */

static long long tod_offset(void)	/* seconds, kept in the last NVRAM bytes before the clock */
{
	return (long long)mem_get(0, 0x37001FE8, 8);
}

static int bcd(int v) { return ((v / 10) << 4) | (v % 10); }
static int unbcd(int v) { return ((v >> 4) & 0xF) * 10 + (v & 0xF); }

static void tod_latch(void)
{
	time_t t = time(NULL) + tod_offset();
	struct tm tm;
	gmtime_r(&t, &tm);
	mem_put(0, TOD_CLOCK + 7, 1, bcd(tm.tm_year + 1900 - 1968));
	mem_put(0, TOD_CLOCK + 6, 1, bcd(tm.tm_mon + 1));
	mem_put(0, TOD_CLOCK + 5, 1, bcd(tm.tm_mday));
	mem_put(0, TOD_CLOCK + 4, 1, bcd(tm.tm_wday + 1));
	mem_put(0, TOD_CLOCK + 3, 1, bcd(tm.tm_hour));
	mem_put(0, TOD_CLOCK + 2, 1, bcd(tm.tm_min));
	mem_put(0, TOD_CLOCK + 1, 1, bcd(tm.tm_sec));
}

static void tod_set(void)
{
	struct tm tm;
	memset(&tm, 0, sizeof tm);
	tm.tm_year = unbcd((int)mem_get(0, TOD_CLOCK + 7, 1)) + 1968 - 1900;
	tm.tm_mon = unbcd((int)mem_get(0, TOD_CLOCK + 6, 1)) - 1;
	tm.tm_mday = unbcd((int)mem_get(0, TOD_CLOCK + 5, 1));
	tm.tm_hour = unbcd((int)mem_get(0, TOD_CLOCK + 3, 1));
	tm.tm_min = unbcd((int)mem_get(0, TOD_CLOCK + 2, 1));
	tm.tm_sec = unbcd((int)mem_get(0, TOD_CLOCK + 1, 1));
	long long off = (long long)timegm(&tm) - (long long)time(NULL);
	mem_put(0, 0x37001FE8, 8, (uint64_t)off);
}

/* ---- the boot parameters in the TOD NVRAM (its table of contents: "TOCSRAM", count at 12, entries
   key(8) size(4) offset(4) from 16): under DHCP the RTOS keeps its lease in them, as the board did */

static char leaseName[64], leaseAddr[16], leaseMask[16];

static uint32_t tod_entry(const char *key, uint32_t *size)
{
	int n = (int)mem_get(0, 0x37000000 + 12, 4);
	for (int i = 0; i < n && i < 32; i++) {
		uint32_t e = 0x37000000 + 16 + 16 * i;
		if (strncmp((const char *)byte_at(0, e), key, 8) == 0) {
			*size = (uint32_t)mem_get(0, e + 8, 4);
			return 0x37000000 + (uint32_t)mem_get(0, e + 12, 4);
		}
	}
	return 0;
}

static void tod_put_string(const char *key, const char *value)
{
	uint32_t size, at = tod_entry(key, &size);
	for (uint32_t i = 0; at && i < size; i++)
		mem_put(0, at + i, 1, i < strlen(value) ? (uint8_t)value[i] : 0);
}

static void tod_dhcp_lease(void)
{
	uint32_t size, net, dhcp;
	if (strncmp((const char *)byte_at(0, 0x37000000), "TOCSRAM", 8) != 0)
		return;
	net = tod_entry("NETWORK", &size);
	dhcp = tod_entry("USEDHCP", &size);
	if (!net || !dhcp || mem_get(0, net, 1) != 0 || mem_get(0, dhcp, 1) != 0)
		return;
	tod_put_string("HOSTNAM", leaseName);
	tod_put_string("IPADDRS", leaseAddr);
	tod_put_string("NETMASK", leaseMask);
}

/* ---- I2C: devices by bus and address */

enum { DEV_EEPROM, DEV_SWITCH, DEV_PCF, DEV_REGS, DEV_ADC, DEV_PSMICRO };

typedef struct {
	uint32_t ctl;		/* its I2C controller: 0 the SC's SBBC, else a board SBBC's console address */
	int bus, addr, kind;
	uint8_t *mem;		/* EEPROM: image (a file); REGS, ADC: 256 bytes */
	uint32_t size;		/* EEPROM size */
	uint8_t latch;		/* PCF8574 output latch; PCF8591 control byte */
	uint8_t inputs;		/* PCF8574: levels the hardware drives (read = latch & inputs) */
	uint8_t regs[8];	/* power supply micro: ACR, PSR, SSR, VLT, CUR, AMB, SMR */
	int offset;
} I2cDev;

#define MAXDEV 128
static I2cDev devs[MAXDEV];
static int ndevs;

typedef struct {
	uint32_t ctl;		/* as in I2cDev */
	uint32_t ctrl, status;
	I2cDev *dev;
	int offBytes;		/* offset bytes still expected */
	int discard;		/* the data read right after a repeated start is thrown away */
} I2cCtl;

#define MAXI2C 16
static I2cCtl i2cs[MAXI2C];	/* [0] the SC's; a board SBBC's once a device is on its buses */
static int ni2cs = 1;

static I2cCtl *i2c_ctl(uint32_t ctl)
{
	for (int i = 0; i < ni2cs; i++)
		if (i2cs[i].ctl == ctl)
			return &i2cs[i];
	return NULL;
}

#define I2C_GO      0x8000
#define I2C_RW      0x4000
#define I2C_RS_REQ  0x2000
#define I2C_CLR_ERR 0x0100
#define I2C_ERR     0x0080
#define I2C_RST     0x0010
#define I2C_RS_STAT 0x0008
#define I2C_WRDY    0x0004
#define I2C_RRDY    0x0002

static I2cDev *find_dev(uint32_t ctl, int bus, int addr);

/* The power supply micro answers with its SEPROM while bit 7 of its PCF8574 at 0x21 is low,
 * otherwise with the register that the lowest low bit selects. */
static int psmicro_eeprom(I2cDev *d)
{
	I2cDev *fcr = find_dev(d->ctl, d->bus, 0x21);
	return fcr && !(fcr->latch & 0x80);
}

static int psmicro_select(I2cDev *d)
{
	I2cDev *fcr = find_dev(d->ctl, d->bus, 0x21);
	for (int i = 0; i < 7; i++)
		if (fcr && !(fcr->latch & (1 << i)))
			return i;
	return 0;
}

static int dev_offset_len(I2cDev *d)
{
	if (d->kind == DEV_PSMICRO)
		return psmicro_eeprom(d) ? 2 : 0;
	return d->kind == DEV_EEPROM ? 2 : d->kind == DEV_REGS ? 1 : 0;
}

static I2cDev *find_dev(uint32_t ctl, int bus, int addr)
{
	for (int i = 0; i < ndevs; i++)
		if (devs[i].ctl == ctl && devs[i].bus == bus && devs[i].addr == addr)
			return &devs[i];
	return NULL;
}

static uint8_t dev_read(I2cDev *d)
{
	switch (d->kind) {
	case DEV_EEPROM:
		return d->mem[d->offset++ & (d->size - 1)];
	case DEV_REGS:
		return d->mem[d->offset++ & 0xFF];
	case DEV_PSMICRO:
		if (psmicro_eeprom(d))
			return d->mem[d->offset++ & (d->size - 1)];
		if (d->offset == 1) {		/* PSR: main and aux on as enabled in the ACR */
			d->offset++;
			return d->regs[1] | (d->regs[0] & 3);
		}
		return d->regs[d->offset++ & 7];
	case DEV_ADC: {		/* PCF8591: the selected channel, auto-increment 0x04 */
		uint8_t v = d->mem[d->latch & 3];
		if (d->latch & 0x04)
			d->latch = (d->latch & ~3) | ((d->latch + 1) & 3);
		return v;
	}
	case DEV_SWITCH:
		if (peer && d->ctl == 0 && d->bus == ID_BOARD_BUS)	/* granted: GRANT low in slot 0, high in slot 1 */
			return ((d->latch & ~0x10) | ((peer->semOwner == mySlot + 1) == (mySlot == 1) ? 0x10 : 0)) & d->inputs;
		/* inputs: the arbiter grants (GRANT 0x10 low) while REQUEST 0x20 is driven low */
		return ((d->latch & 0x20) ? d->latch : (d->latch & ~0x10)) & d->inputs;
	default:
		return d->latch & d->inputs;
	}
}

static void dev_write(I2cDev *d, uint8_t v)
{
	switch (d->kind) {
	case DEV_EEPROM:
		d->mem[d->offset++ & (d->size - 1)] = v;
		break;
	case DEV_PSMICRO:
		if (psmicro_eeprom(d))
			d->mem[d->offset++ & (d->size - 1)] = v;
		else
			d->regs[0] = v;		/* ACR */
		break;
	case DEV_REGS:
		d->mem[d->offset++ & 0xFF] = v;
		break;
	default:
		if (peer && d->kind == DEV_SWITCH && d->ctl == 0)
			peer_switch(d->bus, d->latch, v);
		d->latch = v;
	}
}

static void i2c_ctrl_write(I2cCtl *c, uint32_t v)
{
	if (v & I2C_RST) {
		uint32_t ctl = c->ctl;
		memset(c, 0, sizeof *c);
		c->ctl = ctl;
		return;
	}
	if (v & I2C_CLR_ERR)
		c->status &= ~I2C_ERR;
	uint32_t was = c->ctrl;
	c->ctrl = v & ~(I2C_CLR_ERR | I2C_RST | 0xFF);
	if (!(v & I2C_GO)) {		/* STOP */
		c->status &= ~(I2C_WRDY | I2C_RRDY | I2C_RS_STAT);
		return;
	}
	if (v & I2C_RS_REQ) {		/* repeated start for reading */
		c->discard = 1;
		c->status |= I2C_RS_STAT | I2C_RRDY;
		c->status &= ~I2C_WRDY;
		return;
	}
	if (was & I2C_GO)		/* GO still held: nothing new */
		return;
	int ring = (v >> 28) & 0xF;
	int mux = (int)mem_get(0, EPLD + 8, 2);
	int bus = c->ctl ? ring : (ring << 2) | ((mux >> 8) & 3);	/* a board SBBC has no mux */
	c->dev = find_dev(c->ctl, bus, (v >> 16) & 0x7F);
	c->discard = 0;
	if (c->dev == NULL) {
		c->status |= I2C_ERR;	/* NOACK */
		return;
	}
	if (v & I2C_RW) {
		if (c->dev->kind == DEV_REGS)	/* a read without an offset starts at register 0 */
			c->dev->offset = 0;
		if (c->dev->kind == DEV_PSMICRO && !psmicro_eeprom(c->dev))
			c->dev->offset = psmicro_select(c->dev);
		c->status |= I2C_RRDY;
	} else {
		c->offBytes = dev_offset_len(c->dev);
		if (c->offBytes)
			c->dev->offset = 0;
		c->status |= I2C_WRDY;
	}
}

static void i2c_data_write(I2cCtl *c, uint32_t v)
{
	I2cDev *d = c->dev;
	if (d == NULL)
		return;
	if (c->offBytes > 0) {
		d->offset = (d->offset << 8) | (v & 0xFF);
		c->offBytes--;
	} else {
		dev_write(d, (uint8_t)v);
	}
}

static uint32_t i2c_data_read(I2cCtl *c)
{
	if (c->dev == NULL)
		return 0xFF;
	if (c->discard) {
		c->discard = 0;
		return 0;
	}
	return dev_read(c->dev);
}

/* ---- JTAG controllers at register 0xB0: the SC's own (its ring 0, TDI to TDO: CBH, SBBC, RIO) and
   the boards' ones on the console bus (rings from the data file); rings without parts read all ones */

/* idir: its IDCODE instruction; snir: the one of its 64-bit serial id register (0: none) */
typedef struct { uint32_t idcode; int irlen; uint32_t ir, idir, snir; uint64_t serial; } Tap;
typedef struct { int ring, ntaps; Tap taps[8]; } Ring;

typedef struct {
	int space;		/* 0: the SC's map, 1: the console bus */
	uint32_t addr;		/* its register 0xB0 */
	Ring rings[8];
	int nrings;
	int ring, state;	/* state: 0 idle, 1 shift DR, 2 shift IR */
	uint8_t sr[8 * 2048];	/* a ring: sr[head] is the bit next to TDO */
	int len, head;
	uint32_t reg;
} JtagCtl;

#define MAXJTAG 24
static JtagCtl jtags[MAXJTAG] = {
	{ 0, REG(0xB0), { { 0, 3, { { 0x115C007D, 8, 0, 0xFE }, { 0x216C407D, 21, 0, 0x1FFFFE }, { 0x03E5D03B, 18, 0, 0x3FFFE } } } }, 1 },
};
static int njtags = 1;

static JtagCtl *jtag_ctl(int space, uint32_t addr)
{
	for (int i = 0; i < njtags; i++)
		if (jtags[i].space == space && jtags[i].addr == addr)
			return &jtags[i];
	return NULL;
}

static Ring *jtag_ring(JtagCtl *c)
{
	for (int i = 0; i < c->nrings; i++)
		if (c->rings[i].ring == c->ring)
			return &c->rings[i];
	return NULL;
}

static int tap_idcode(Tap *t) { return t->ir == 0 || t->ir == t->idir; }	/* 0: after reset */
static int tap_bypass(Tap *t) { return t->ir == (t->irlen >= 32 ? ~0u : (1u << t->irlen) - 1); }

/* Any other instruction selects a register that reads 0, as the parts' registers on the buses do
   before anything is written; it is longer than a scan, so what is shifted in does not come back. */
#define DR_BITS 2048

static void jtag_capture(JtagCtl *c, int ir)
{
	Ring *r = jtag_ring(c);
	c->len = c->head = 0;
	for (int i = r ? r->ntaps - 1 : -1; i >= 0; i--) {
		Tap *t = &r->taps[i];
		if (ir) {
			for (int b = 0; b < t->irlen; b++)
				c->sr[c->len++] = (b == 0);	/* capture 01 */
		} else if (tap_idcode(t)) {
			for (int b = 0; b < 32; b++)
				c->sr[c->len++] = (t->idcode >> b) & 1;
		} else if (tap_bypass(t)) {
			c->sr[c->len++] = 0;
		} else if (t->snir && t->ir == t->snir) {
			for (int b = 0; b < 64; b++)
				c->sr[c->len++] = (t->serial >> b) & 1;
		} else {
			memset(c->sr + c->len, 0, DR_BITS);
			c->len += DR_BITS;
		}
	}
}

static void jtag_update(JtagCtl *c)
{
	Ring *r = jtag_ring(c);
	if (c->state == 2 && r) {
		int p = 0;
		for (int i = r->ntaps - 1; i >= 0; i--) {
			uint32_t v = 0;
			for (int b = 0; b < r->taps[i].irlen; b++)
				v |= (uint32_t)c->sr[(c->head + p++) % c->len] << b;
			r->taps[i].ir = v;
		}
	}
	c->state = 0;
}

static int jtag_bit(JtagCtl *c, int tdi)
{
	if (c->len == 0)
		return 1;
	int out = c->sr[c->head];
	c->sr[c->head] = tdi & 1;
	c->head = (c->head + 1) % c->len;
	return out;
}

static void jtag_cmd(JtagCtl *c, uint32_t v)
{
	uint32_t low = v & 0xFFFF;
	if ((low & 0xF000) == 0x6000 && (low & 0xFF) == 0) {
		c->ring = (v >> 16) & 0xFF;
		c->state = 0;
		c->len = 0;
	} else if (low == 0x50FF) {
		Ring *r = jtag_ring(c);
		for (int i = 0; r && i < r->ntaps; i++)
			r->taps[i].ir = 0;
		c->state = 0;
	} else if (low == 0x5050) {
		jtag_update(c);
		jtag_capture(c, 0);
		c->state = 1;
	} else if (low == 0x5068) {
		jtag_update(c);
		jtag_capture(c, 1);
		c->state = 2;
	} else if (low == 0x50E8 || low == 0x50F4) {
		int toIr = (low == 0x50F4);
		jtag_update(c);
		jtag_capture(c, toIr);
		c->state = toIr ? 2 : 1;
	} else if (low == 0x50C0) {
		jtag_update(c);
	} else if ((low & 0xFF) == 0xA0) {
		int n = ((low >> 12) & 0xF) + 1;
		uint32_t data = v >> 16, tdo = 0;
		for (int i = 0; i < n; i++)
			tdo |= (uint32_t)jtag_bit(c, (data >> i) & 1) << i;
		c->reg = (tdo << (16 - n)) << 16;
		return;
	}
	c->reg = 0;
}

static uint32_t console_addr(uint32_t addr);

/* The speed scan: addr is the controller's register 0xB0 as the SC sees it (a console-bus window). */
int jtag_shift(int addr, const uint16_t *tdi, int nbits, uint16_t *tdo)
{
	pthread_mutex_lock(&busLock);
	uint32_t a = (uint32_t)addr;
	JtagCtl *c = a >= 0x3C000000u ? jtag_ctl(1, console_addr(a)) : jtag_ctl(0, a);
	for (int i = 0; i < nbits; i++) {
		int in = tdi ? (tdi[i / 16] >> (i % 16)) & 1 : 1;
		int out = c ? jtag_bit(c, in) : 1;
		if (tdo) {
			if (out)
				tdo[i / 16] |= (uint16_t)(1 << (i % 16));
			else
				tdo[i / 16] &= (uint16_t)~(1 << (i % 16));
		}
	}
	pthread_mutex_unlock(&busLock);
	return 0;
}

/* ---- the console bus window: 0x3C000000-0x3FFFFFFF through the mapping register 0x38804000 */

static uint32_t console_addr(uint32_t addr)
{
	uint32_t map = (uint32_t)mem_get(0, REG(0x4000), 4);
	return ((map & 0x3F) << 26) | (addr & 0x3FFFFFF);
}

/* ---- bus accesses */

/* The I2C controller whose register 0xC0 or 0xD0 is at addr: the SC's SBBC's, or a board SBBC's. */
static I2cCtl *i2c_at(uint32_t addr)
{
	if (addr == REG(0xC0) || addr == REG(0xD0))
		return &i2cs[0];
	if (addr < CONSOLE_WIN)
		return NULL;
	uint32_t ca = console_addr(addr);
	if ((ca & 0xFF) != 0xC0 && (ca & 0xFF) != 0xD0)
		return NULL;
	return i2c_ctl(ca & ~0xFFu);
}

uint64_t bus_read(uint32_t addr, int size)
{
	uint64_t v;
	pthread_mutex_lock(&busLock);
	JtagCtl *jc = addr >= CONSOLE_WIN ? jtag_ctl(1, console_addr(addr)) : jtag_ctl(0, addr);
	I2cCtl *ic;
	if (jc) {
		v = jc->reg;
	} else if ((ic = i2c_at(addr)) && (addr & 0xFF) == 0xC0) {
		v = (ic->ctrl & ~0x1FFu) | ic->status;
	} else if (ic) {
		v = i2c_data_read(ic);
	} else if (addr >= CONSOLE_WIN) {
		v = mem_get(1, console_addr(addr), size);
	} else if ((ic = i2c_at(addr)) && (addr & 0xFF) == 0xC0) {
		v = (ic->ctrl & ~0x1FFu) | ic->status;
	} else if (ic) {
		v = i2c_data_read(ic);
	} else if (addr == EPLD + 20 && size == 1) {
		v = mem_get(0, addr, 1) | 0x80;		/* counters done (CNT_TC) */
	} else if (peer && addr == REG(0x2300) && size == 4) {	/* the other SC's pulses since the last clear */
		v = (mem_get(0, addr, 4) & ~SC_HEARTBEAT) |
		    (peer->hbOn[1 - mySlot] && peer->hbStamp[1 - mySlot] > hbCleared ? SC_HEARTBEAT : 0);
	} else if (addr >= 0x37000000 && addr < 0x37001FE8) {
		tod_dhcp_lease();
		v = mem_get(0, addr, size);
	} else {
		v = mem_get(0, addr, size);
	}
	pthread_mutex_unlock(&busLock);
	return v;
}

void bus_write(uint32_t addr, int size, uint64_t value)
{
	pthread_mutex_lock(&busLock);
	JtagCtl *jc = addr >= CONSOLE_WIN ? jtag_ctl(1, console_addr(addr)) : jtag_ctl(0, addr);
	I2cCtl *ic;
	if (jc) {
		jtag_cmd(jc, (uint32_t)value);
	} else if ((ic = i2c_at(addr)) && (addr & 0xFF) == 0xC0) {
		i2c_ctrl_write(ic, (uint32_t)value);
	} else if (ic) {
		i2c_data_write(ic, (uint32_t)value);
	} else if (addr >= CONSOLE_WIN) {
		uint32_t ca = console_addr(addr);
		/* error registers, writing ones clears them: the CBH's port errors, the boards' SDC and AR
		   (0x12000000 + slot * 0x200000, 0x80000 above) interconnect test errors at 0x40 */
		if ((ca >= 0x13E00400 && ca < 0x13E00500) || (ca >= 0x12000000 && ca < 0x13E00000 && (ca & 0x17FFFF) == 0x40))
			value = mem_get(1, ca, size) & ~value;
		mem_put(1, ca, size, value);
	} else if ((ic = i2c_at(addr)) && (addr & 0xFF) == 0xC0) {
		i2c_ctrl_write(ic, (uint32_t)value);
	} else if (ic) {
		i2c_data_write(ic, (uint32_t)value);
	} else if ((addr == REG(0x80) || addr == REG(0xE0) || addr == REG(0x400) || addr == REG(0x4F0))
		   && size == 4) {	/* error status registers: writing ones clears them */
		mem_put(0, addr, 4, mem_get(0, addr, 4) & ~value);
	} else if (peer && addr == REG(0x2300) && size == 4) {	/* writing bit 24 clears the heartbeat seen */
		if (value & SC_HEARTBEAT)
			hbCleared = (long long)now_ns(CLOCK_MONOTONIC);
		mem_put(0, addr, 4, value & ~SC_HEARTBEAT);
	} else if (addr == TOD_CLOCK && size == 1) {
		uint8_t was = (uint8_t)mem_get(0, addr, 1);
		mem_put(0, addr, 1, value);
		if ((value & 0x40) && !(was & 0x40))
			tod_latch();
		if ((was & 0x80) && !(value & 0x80))
			tod_set();
	} else {
		mem_put(0, addr, size, value);
	}
	pthread_mutex_unlock(&busLock);
}

/* The console bus as the boards' own CPUs see it (obp.c) */
uint64_t console_read(uint32_t addr, int size)
{
	pthread_mutex_lock(&busLock);
	uint64_t v = mem_get(1, addr, size);
	pthread_mutex_unlock(&busLock);
	return v;
}

void console_write(uint32_t addr, int size, uint64_t value)
{
	pthread_mutex_lock(&busLock);
	mem_put(1, addr, size, value);
	pthread_mutex_unlock(&busLock);
}

/* ---- SEPROM images: sections, segments and records as the project's seprom code reads them */

static uint8_t crc8(const uint8_t *p, int n)
{
	uint8_t c = 0;
	for (int i = 0; i < n; i++) {
		c ^= p[i];
		for (int b = 0; b < 8; b++)
			c = (c & 1) ? (c >> 1) ^ 0xE0 : c >> 1;
	}
	return c;
}

uint32_t board_crc32(const uint8_t *p, int n)
{
	uint32_t c = 0xFFFFFFFF;
	for (int i = 0; i < n; i++) {
		c ^= p[i];
		for (int b = 0; b < 8; b++)
			c = (c & 1) ? (c >> 1) ^ 0xEDB88320 : c >> 1;
	}
	return c ^ 0xFFFFFFFF;
}

static uint32_t be(const uint8_t *p, int n)
{
	uint32_t v = 0;
	for (int i = 0; i < n; i++)
		v = (v << 8) | p[i];
	return v;
}

static uint32_t checksum32(const uint8_t *p, int n)
{
	unsigned long long sum = 0;
	int i = 0;
	for (i = 0; i < n - 4; i += 4)
		sum += be(p + i, 4);
	sum += be(p + i, n - i);
	return (uint32_t)(sum % 0xFFFFFFFFull);
}

typedef struct {
	char seg[2];
	uint8_t data[2048];
	int len;
} Seg;

typedef struct {
	char name[16];
	int bus, mask, eepromAddr, psmicro;
	uint32_t sbbc;		/* a part on a board SBBC's own I2C bus: that SBBC's console address */
	uint32_t eepromSize;
	uint8_t raw[0x4000], rawSet[0x4000];	/* bytes placed at fixed offsets ("at") */
	uint8_t micro[8];
	Seg segs[2][8];		/* [0] read-write part at 0x0000, [1] read-only part at 0x1800 */
	int nsegs[2];
} Fru;

#define MAXFRU 32
static Fru frus[MAXFRU];
static int nfrus;

static void build_section(uint8_t *img, Fru *f, int ro)
{
	int base = ro ? 0x1800 : 0, n = f->nsegs[ro];
	if (n == 0)
		return;
	int hlen = 6 + 10 * n, off = base + hlen;
	uint8_t *h = img + base;
	h[0] = 0x08; h[1] = 0x00; h[2] = 0x01; h[3] = (uint8_t)hlen; h[4] = 0; h[5] = (uint8_t)n;
	for (int i = 0; i < n; i++) {
		Seg *s = &f->segs[ro][i];
		int len = s->len + 5;
		int room = ro ? len : len + 256;
		uint8_t *d = h + 6 + 10 * i;
		d[0] = s->seg[0]; d[1] = s->seg[1];
		d[2] = d[3] = d[4] = d[5] = 0;
		d[6] = off >> 8; d[7] = off; d[8] = room >> 8; d[9] = room;
		memcpy(img + off, s->data, s->len);
		uint32_t c = ro ? board_crc32(s->data, s->len) : checksum32(s->data, s->len);
		uint8_t *t = img + off + s->len;
		t[0] = 0x0C; t[1] = c >> 24; t[2] = c >> 16; t[3] = c >> 8; t[4] = c;
		off += room;
	}
	h[4] = crc8(h, hlen);
}

/* ---- the data file */

static int parse_bytes(char *p, uint8_t *out, int max)
{
	int n = 0;
	while (*p && n < max) {
		while (*p == ' ' || *p == '\t')
			p++;
		if (*p == 0 || *p == '#')
			break;
		if (*p == '"') {
			char *q = strchr(p + 1, '"');
			if (!q)
				break;
			int len = (int)(q - p - 1), pad = len;
			if (q[1] == ':')
				pad = (int)strtol(q + 2, &q, 10);
			else
				q++;
			for (int i = 0; i < pad && n < max; i++)
				out[n++] = i < len ? (uint8_t)p[1 + i] : 0;
			p = q[0] == '"' ? q + 1 : q;
			continue;
		}
		while (*p && *p != ' ' && *p != '\t' && *p != '#') {
			char hx[3] = { p[0], p[1], 0 };
			if (!p[1] || p[1] == ' ' || p[1] == '\t')
				break;
			out[n++] = (uint8_t)strtol(hx, NULL, 16);
			p += 2;
		}
		while (*p && *p != ' ' && *p != '\t')
			p++;
	}
	return n;
}

static I2cDev *add_dev(uint32_t ctl, int bus, int addr, int kind)
{
	if (ndevs >= MAXDEV)
		return NULL;
	if (!i2c_ctl(ctl) && ni2cs < MAXI2C)
		i2cs[ni2cs++].ctl = ctl;
	I2cDev *d = &devs[ndevs++];
	memset(d, 0, sizeof *d);
	d->ctl = ctl;
	d->bus = bus; d->addr = addr; d->kind = kind;
	d->latch = 0xFF;
	d->inputs = 0xFF;
	if (kind == DEV_REGS || kind == DEV_ADC)
		d->mem = calloc(1, 256);
	return d;
}

static int includes;		/* the depth of "include" lines being read */
static time_t chassisTime;	/* the newest of the chassis files read */

static void read_chassis(const char *file)
{
	FILE *fp = fopen(file, "r");
	if (!fp) {
		fprintf(stderr, "libNativ: cannot read the chassis file %s\n", file);
		return;
	}
	char line[4096];
	Fru *f = NULL;
	struct stat cst;
	stat(file, &cst);
	if (cst.st_mtime > chassisTime)
		chassisTime = cst.st_mtime;
	while (fgets(line, sizeof line, fp)) {
		char *p = line, word[64], a[64];
		int indented = (*p == ' ' || *p == '\t');
		while (*p == ' ' || *p == '\t')
			p++;
		if (*p == '#' || *p == '\n' || *p == 0)
			continue;
		if (sscanf(p, "%63s", word) != 1)
			continue;
		p += strlen(word);
		if (!indented && strcmp(word, "include") == 0 && sscanf(p, "%63s", a) == 1) {
			char path[1200];	/* a name relative to this file's folder */
			const char *slash = strrchr(file, '/');
			snprintf(path, sizeof path, "%.*s%s", a[0] != '/' && slash ? (int)(slash - file + 1) : 0, file, a);
			includes++;
			read_chassis(path);
			includes--;
			f = NULL;
		} else if (!indented && strcmp(word, "fru") == 0 && nfrus < MAXFRU) {
			f = &frus[nfrus++];
			memset(f, 0, sizeof *f);
			f->eepromAddr = -1;
			f->psmicro = -1;
			f->eepromSize = 0x2000;
			sscanf(p, "%15s bus %i mask %i", f->name, &f->bus, &f->mask);
			char *sb = strstr(p, " sbbc ");
			if (sb)
				sscanf(sb, " sbbc %x", &f->sbbc);
			presence &= ~(uint32_t)f->mask;
		} else if (!indented && strcmp(word, "register") == 0) {
			unsigned int addr;
			if (sscanf(p, "%x", &addr) == 1) {
				while (*p == ' ') p++;
				while (*p && *p != ' ') p++;
				uint8_t buf[8];
				int n = parse_bytes(p, buf, 8);
				mem_put(0, addr, n, be(buf, n > 4 ? 4 : n));
				if (n > 4)
					mem_put(0, addr + 4, n - 4, be(buf + 4, n - 4));
			}
		} else if (!indented && strcmp(word, "console") == 0) {
			unsigned int addr;
			if (sscanf(p, "%x", &addr) == 1) {
				while (*p == ' ') p++;
				while (*p && *p != ' ') p++;
				uint8_t buf[8];
				int n = parse_bytes(p, buf, 8);
				for (int i = 0; i < n; i++)
					mem_put(1, addr + i, 1, buf[i]);
			}
		} else if (!indented && strcmp(word, "jtag") == 0) {
			unsigned int addr;
			int ring, n;
			if (sscanf(p, "%x %i%n", &addr, &ring, &n) == 2) {
				JtagCtl *c = jtag_ctl(1, addr + 0xB0);
				if (!c && njtags < MAXJTAG) {
					c = &jtags[njtags++];
					c->space = 1;
					c->addr = addr + 0xB0;
				}
				if (c && c->nrings < 8) {
					Ring *r = &c->rings[c->nrings++];
					r->ring = ring;
					unsigned int id, idir;
					int irlen, k = 0, k2 = 0;
					for (p += n; r->ntaps < 8 && sscanf(p, "%x:%i%n:%x%n", &id, &irlen, &k, &idir, &k2) >= 2; p += k) {
						unsigned int snir = 0;
						unsigned long long serial = 0;
						int k3 = 0;
						if (k2 > k) {	/* the IDCODE instruction given, else all ones but bit 0 */
							k = k2;
							if (sscanf(p + k, ":%x:%llx%n", &snir, &serial, &k3) == 2)
								k += k3;	/* and the serial id's instruction and value */
							else
								snir = 0;
						} else
							idir = (irlen >= 32 ? ~0u : (1u << irlen) - 1) & ~1u;
						r->taps[r->ntaps++] = (Tap) { id, irlen, 0, idir, snir, serial };
						k2 = 0;
					}
				}
			}
		} else if (f && indented && (strcmp(word, "switch") == 0 || strcmp(word, "pcf8574") == 0)) {
			int addr = 0, n = 0;
			unsigned int inputs = 0xFF;
			sscanf(p, "%i%n", &addr, &n);
			sscanf(p + n, "%x", &inputs);
			I2cDev *d = add_dev(f->sbbc, f->bus, addr, word[0] == 's' ? DEV_SWITCH : DEV_PCF);
			if (d)
				d->inputs = (uint8_t)inputs;
		} else if (f && indented && strcmp(word, "psmicro") == 0) {
			int n = 0;
			sscanf(p, "%i%n", &f->psmicro, &n);
			parse_bytes(p + n, f->micro, 8);
			f->eepromSize = 0x4000;
		} else if (f && indented && strcmp(word, "at") == 0) {
			unsigned int off = 0;
			int n = 0;
			uint8_t buf[256];
			sscanf(p, "%x%n", &off, &n);
			int len = parse_bytes(p + n, buf, 256);
			for (int i = 0; i < len && off + i < sizeof f->raw; i++) {
				f->raw[off + i] = buf[i];
				f->rawSet[off + i] = 1;
			}
		} else if (f && indented && (strcmp(word, "regs") == 0 || strcmp(word, "adc") == 0)) {
			int addr = 0, n;
			sscanf(p, "%i%n", &addr, &n);
			I2cDev *d = add_dev(f->sbbc, f->bus, addr, word[0] == 'r' ? DEV_REGS : DEV_ADC);
			if (d)
				parse_bytes(p + n, d->mem, 256);
		} else if (f && indented && strcmp(word, "seprom") == 0) {
			sscanf(p, "%i", &f->eepromAddr);
		} else if (f && indented && (strcmp(word, "ro") == 0 || strcmp(word, "rw") == 0)) {
			int ro = word[1] == 'o', n;
			if (sscanf(p, "%63s%n", a, &n) != 1 || strlen(a) != 2)
				continue;
			Seg *s = NULL;
			for (int i = 0; i < f->nsegs[ro]; i++)
				if (memcmp(f->segs[ro][i].seg, a, 2) == 0)
					s = &f->segs[ro][i];
			if (!s && f->nsegs[ro] < 8) {
				s = &f->segs[ro][f->nsegs[ro]++];
				memcpy(s->seg, a, 2);
			}
			if (s)
				s->len += parse_bytes(p + n, s->data + s->len, (int)sizeof s->data - s->len - 5);
		}
	}
	fclose(fp);
	if (includes)
		return;

	/* Each SEPROM is a file in the state folder, built again when the data file is newer. */
	for (int i = 0; i < nfrus; i++) {
		f = &frus[i];
		if (f->eepromAddr < 0)
			continue;
		char name[64], path[1200];
		snprintf(name, sizeof name, "seprom-%.15s.bin", f->name);
		snprintf(path, sizeof path, "%s/%s", stateDir, name);
		struct stat st;
		if (stat(path, &st) == 0 && st.st_mtime < chassisTime)
			unlink(path);
		int fresh;
		uint8_t *img = map_file(name, f->eepromSize, 0xFF, &fresh);
		if (!img)
			continue;
		if (fresh) {
			build_section(img, f, 0);
			build_section(img, f, 1);
			for (uint32_t k = 0; k < f->eepromSize; k++)
				if (f->rawSet[k])
					img[k] = f->raw[k];
		}
		I2cDev *d = add_dev(f->sbbc, f->bus, f->eepromAddr, f->psmicro == f->eepromAddr ? DEV_PSMICRO : DEV_EEPROM);
		if (d) {
			d->mem = img;
			d->size = f->eepromSize;
			memcpy(d->regs, f->micro, 8);
		}
	}
}

/* ---- the SC's own flashes: at the first start they hold images, in the code's own format, of what
   runs: the SC application of sun.serengeti.Version, and this stand-in's RTOS */

#define SC_APP_FLASH    0x36000000u
#define RTOS_FLASH      0x20000000u
#define RTOS_FLASH_SIZE 0x200000u
#define RTOS_INTERFACE  32	/* the stand-in RTOS's interface revision (Util.getVxWorksInterfaceRev) */

static int rtosInterface;

static int version_int(JNIEnv *env, jclass v, const char *name)
{
	return (*env)->GetStaticIntField(env, v, (*env)->GetStaticFieldID(env, v, name, "I"));
}

/* Lays out one flash segment at dst in the code's own image format (FlashHeader): header, body, checksum.
   link: offset of the next segment from dst, 0 for the last. Returns the segment's whole size. */
static int flash_segment(uint8_t *dst, int type, const char *name, int major, int minor, int build,
	const uint8_t *body, int bodyLen, int link)
{
	int size = 32 + bodyLen;
	time_t now = time(NULL);
	struct tm tm;
	gmtime_r(&now, &tm);
	int year = tm.tm_year + 1900;
	uint8_t h[32] = { 'O', 'B', 'M', 'D', size >> 24, size >> 16, size >> 8, size, 1, type, 0, 0,
		link >> 24, link >> 16, link >> 8, link, 0, 0, 0, 0, 0, 0, year >> 8, year, tm.tm_mon + 1,
		tm.tm_mday, tm.tm_hour, tm.tm_min, major, minor, build, 0 };
	strncpy((char *)h + 16, name, 6);
	memcpy(dst, h, 32);
	memcpy(dst + 32, body, bodyLen);
	/* 16-bit one's complement sum of the segment, words big-endian, an odd last byte added as is */
	uint32_t sum = 0;
	for (int i = 0; i + 1 < size; i += 2)
		sum += (uint32_t)(dst[i] << 8 | dst[i + 1]);
	if (size & 1)
		sum += dst[size - 1];
	while (sum >> 16)
		sum = (sum & 0xFFFF) + (sum >> 16);
	dst[10] = (uint8_t)(~sum >> 8);
	dst[11] = (uint8_t)~sum;
	return size;
}

/* A fresh flash's image: the SC application's version segment ("Ver": the version in its header, the
   build and interface numbers as properties), or the RTOS's one segment with its interface revision
   as the major version. */
static void sc_flash_image(JNIEnv *env, Region *r)
{
	if (r->base == RTOS_FLASH) {
		flash_segment(r->mem, 3, "RTOS", RTOS_INTERFACE, 0, 0, NULL, 0, 0);
		return;
	}
	if (r->base != SC_APP_FLASH)
		return;
	jclass v = (*env)->FindClass(env, "sun/serengeti/Version");
	if (v == NULL) {
		(*env)->ExceptionClear(env);
		return;
	}
	jstring bs = (*env)->GetStaticObjectField(env, v,
	    (*env)->GetStaticFieldID(env, v, "build_string", "Ljava/lang/String;"));
	const char *s = bs ? (*env)->GetStringUTFChars(env, bs, NULL) : NULL;
	char body[512];
	int n = snprintf(body, sizeof body, "BUILD-TIME=%d\nBUILD-STRING=%s\nMAIN-BUILD=%d\nVARIANT-BUILD=%d\n"
	    "SC2LPOST-INTERFACE=%d\nSC2OBP-INTERFACE=%d\n", version_int(env, v, "build_time"), s ? s : "",
	    version_int(env, v, "main_build"), version_int(env, v, "variant_build"),
	    version_int(env, v, "sc2lpost_interface"), version_int(env, v, "sc2obp_interface"));
	if (s)
		(*env)->ReleaseStringUTFChars(env, bs, s);
	flash_segment(r->mem, 3, "Ver", version_int(env, v, "major"), version_int(env, v, "minor"),
	    version_int(env, v, "build"), (const uint8_t *)body, n, 0);
}

/* The RTOS that boots is the one in the RTOS flash: its interface revision is the major version of
   the first segment there, 0 when that holds no image (then the code asks for a flash update). */
int board_rtos_interface(void)
{
	return rtosInterface;
}

/* The sectors of the flash part at base: the Java code gives the RTOS flash none, so its part's
   layout is the stand-in's: 64 KB sectors, as the code erases them. */
int board_flash_sectors(uint32_t base, int sectors)
{
	return base == RTOS_FLASH ? (int)(RTOS_FLASH_SIZE / 0x10000) : sectors;
}

/* ---- the boards' flash PROMs: a POST image from the first start, kept in the state folder */

/* The POST image: an empty test table (pointer at 0x6000 is 0) and its size in words at 80. */
#define POST_IMAGE_SIZE 0x8000

static void post_image(uint8_t *flash, int type)
{
	static uint8_t body[POST_IMAGE_SIZE - 32];
	body[48 + 2] = (POST_IMAGE_SIZE / 4) >> 8;
	body[48 + 3] = (uint8_t)(POST_IMAGE_SIZE / 4);
	flash_segment(flash, type, "POST", 5, 15, 4, body, sizeof body, 0);
}

/* ---- start and stop */

const char *board_state_dir(void) { return stateDir; }

void board_sync(void)
{
	for (unsigned i = 0; i < NREGIONS; i++)
		if (regions[i].mem)
			msync(regions[i].mem, regions[i].size, MS_SYNC);
}

void board_note_reboot(void)
{
	char path[1200];
	snprintf(path, sizeof path, "%s/rebooted", stateDir);
	FILE *fp = fopen(path, "w");
	if (fp)
		fclose(fp);
}

void board_init(JNIEnv *env, const char *dir, const char *chassisFile)
{
	snprintf(stateDir, sizeof stateDir, "%s", dir);
	mkdir(stateDir, 0755);
	pages[0] = calloc(1u << (32 - PAGE_BITS), sizeof(uint8_t *));
	pages[1] = calloc(1u << (32 - PAGE_BITS), sizeof(uint8_t *));
	for (unsigned i = 0; i < NREGIONS; i++) {
		int fresh;
		regions[i].mem = map_file(regions[i].file, regions[i].size, regions[i].fill, &fresh);
		if (fresh && regions[i].mem && regions[i].post)
			post_image(regions[i].mem, regions[i].post);
		else if (fresh && regions[i].mem)
			sc_flash_image(env, &regions[i]);
	}
	rtosInterface = memcmp(byte_at(0, RTOS_FLASH), "OBMD", 4) == 0 ? *byte_at(0, RTOS_FLASH + 28) : 0;

	/* Reset cause (SBBC register 0x70): power-on, or a software reset after a reboot. */
	char path[1200];
	snprintf(path, sizeof path, "%s/rebooted", stateDir);
	int rebooted = unlink(path) == 0;
	mem_put(0, REG(0x70), 4, rebooted ? 0x2 : 0x100);

	/* The SC's own ids and the EPLD's clock counters. */
	mem_put(0, REG(0x00), 4, 0x216C407D);
	mem_put(0, EPLD + 24, 2, 0x1D4C);
	mem_put(0, EPLD + 26, 2, 0x1D4C);
	mem_put(0, EPLD + 28, 2, 0x03E8);

	host_lease(leaseName, sizeof leaseName, leaseAddr, leaseMask);
	read_chassis(chassisFile);
	/* The SC's slot (register 0x50 bit 2) and its ring: the CBH index, bits 1-4 of register 0x50 */
	uint32_t devConf = (uint32_t)mem_get(0, REG(0x50), 4);
	mySlot = (devConf >> 2) & 1;
	jtags[0].rings[0].ring = ((devConf >> 1) & 0xF) << 4;
	if (getenv("SCAPP_PEER_LINK"))
		peer_open(getenv("SCAPP_PEER_LINK"));
	mem_put(0, (FRU_PRESENT + 0x00), 4, presence);
	mem_put(0, (FRU_PRESENT + 0x04), 4, presence);
	mem_put(0, (FRU_PRESENT + 0x08), 4, presence);
	mem_put(0, (FRU_PRESENT + 0x0C), 4, presence);
}
