/* Device stand-in (libNativ): what the board, chassis and RTOS parts share. */
#ifndef NATIV_H
#define NATIV_H

#include <jni.h>
#include <stdint.h>
#include <time.h>

/* board.c: the byte-addressed, big-endian memory map and the devices behind it */
void board_init(JNIEnv *env, const char *stateDir, const char *chassisFile);
uint64_t bus_read(uint32_t addr, int size);
void bus_write(uint32_t addr, int size, uint64_t value);
const char *board_state_dir(void);
void board_sync(void);
void board_note_reboot(void);
int board_rtos_interface(void);
int board_flash_sectors(uint32_t base, int sectors);
void board_heartbeat(int on);
int jtag_shift(int ring, const uint16_t *tdi, int nbits, uint16_t *tdo);
uint32_t board_crc32(const uint8_t *p, int n);
uint64_t console_read(uint32_t addr, int size);
void console_write(uint32_t addr, int size, uint64_t value);

/* host.c: the RTOS facts from this host */
jint host_console_open(void);
jint host_console_read(JNIEnv *env, jbyteArray b, jint off, jint len, jint timeout);
void host_console_write(JNIEnv *env, jbyteArray b, jint off, jint len);
jint host_console_available(void);
void host_console_wait_break(void);
void host_console_restore(void);
long long host_snmp_counter(const char *proto, const char *name);
int host_if_count(void);
int host_if_name(int index, char *name, int size);
long long host_if_counter(int index, int field);
void host_lease(char *name, int nameSize, char *addr, char *mask);
void throw_io(JNIEnv *env, const char *msg);
void throw_class(JNIEnv *env, const char *cls, const char *msg);

/* obp.c: the domain's boot firmware after POST's hand-off */
void obp_enter(int aid);

/* natives.c */
int register_all(JNIEnv *env);
unsigned long long now_ns(clockid_t id);

#endif
