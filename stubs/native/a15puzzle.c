/*
 * Stand-in for liba15puzzle, the game's native engine and OpenGL ES renderer, which is not part of
 * this project. It implements the natives of GLESProxy that the Java code calls: it holds the board
 * and the rules (deal, countdown, clock, moves, pause, save and load, World Cup puzzles) and calls
 * back JNIProxy and Shaker as the engine does. It draws nothing and plays no sound; what the
 * renderer and sound setters are given is only kept. Plain C99 with JNI, built by gcc for the
 * machine it runs on.
 */
#define _POSIX_C_SOURCE 200809L

#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <string.h>
#include <time.h>

#define FN(type, name) JNIEXPORT type JNICALL Java_com_belrera_a15puzzle_GLESProxy_##name
#define MAX_CELLS 64
#define TEXT 512

/* GameMode ordinals */
enum { MODE_CLASSIC, MODE_UPSIDE_DOWN, MODE_COLUMNS, MODE_SNAKE, MODE_SPIRAL, MODE_PICTURE, MODE_WORLD_CUP };

/* Java callbacks: static methods of JNIProxy (class 0) and Shaker (class 1) */
enum { CB_TIME, CB_MOVES, CB_PAUSED, CB_READY, CB_SAVE, CB_COMPLETE, CB_CALENDAR, CB_OFFSET, CB_SHAKE, CB_SHAKE_ONCE, CB_COUNT };
static const char *const g_classNames[2] = { "com/belrera/a15puzzle/JNIProxy", "com/belrera/a15puzzle/Shaker" };
static const struct { int cls; const char *name, *sig; } g_callbacks[CB_COUNT] = {
    { 0, "onGameTimeChanged", "(F)V" },
    { 0, "onGameMovesChanged", "(I)V" },
    { 0, "onPausedStateChanged", "(Z)V" },
    { 0, "updateGetReadyPanel", "(I)V" },
    { 0, "saveState", "(IIFIFF[II)V" },
    { 0, "onGameComplete", "(IIFII)V" },
    { 0, "onCalendarPuzzleInfoRequestDone", "(I[I)V" },
    { 0, "getGameFieldOffset", "()F" },
    { 1, "shake", "()V" },
    { 1, "shakeOnce", "()V" },
};
static jclass g_classes[2];
static jmethodID g_methods[CB_COUNT];

/* The UI and GL threads both call in. Java is never called back with the lock held. */
static pthread_mutex_t g_lock;

typedef struct
{
    int n, mode;
    int cell[MAX_CELLS];   /* tile number per cell, row by row; 0 is the empty cell */
    int order[MAX_CELLS];  /* the mode's solved board: order[k] is the cell of tile k+1, the last one the empty cell's */
    int empty;
} Board;

static struct
{
    Board board;
    int game;              /* a game is dealt or loaded and not yet solved */
    int countdown;         /* 4: starts on the next frame, 3..1: number shown, 0: over, the clock runs */
    int paused;
    double time, countdownTime, lastTick, lastTimeReport;
    int moves, worldCup;   /* worldCup: the World Cup day index, -1 for any other game */
    int width, height, dragCell;
    double fps, fpsStart;
    int fpsFrames;
    uint64_t random;
    int randomSeeded;
    /* kept only: nothing is drawn or played */
    int surfaceCreated, orientation, soundEnabled, tileSkinFlag;
    float soundVolume, tileSkin[3], tableSkin, tileModel[3];
    jlong tileSkinValue;
    char soundTheme[TEXT], tileSkinFiles[3][TEXT], tableSkinFile[TEXT], tileModelFile[TEXT], imageFile[TEXT];
} g;

/* What a native call reports to Java once the lock is released, with a snapshot of the game. */
typedef struct
{
    int paused, ready;     /* -1: not sent */
    int sendTime, sendMoves, shakeOnce, save, shake, complete;
    int mode, n, moves, worldCup;
    float time;
    int tiles[2 * MAX_CELLS];
} Events;

/* ---- time and random numbers ---------------------------------------------------------------- */

static double now(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec * 1e-9;
}

static uint64_t timeSeed(void)
{
    static uint64_t counter;
    struct timespec t;
    clock_gettime(CLOCK_REALTIME, &t);
    return ((uint64_t)t.tv_sec << 30) ^ (uint64_t)t.tv_nsec ^ (++counter << 52);
}

/* splitmix64 */
static uint64_t next(uint64_t *s)
{
    uint64_t z = (*s += 0x9E3779B97F4A7C15ULL);
    z = (z ^ (z >> 30)) * 0xBF58476D1CE4E5B9ULL;
    z = (z ^ (z >> 27)) * 0x94D049BB133111EBULL;
    return z ^ (z >> 31);
}

/* uniform in 0..max-1 */
static uint64_t uniform(uint64_t *s, uint64_t max)
{
    uint64_t limit = UINT64_MAX - UINT64_MAX % max, r;
    do
        r = next(s);
    while (r >= limit);
    return r % max;
}

/* ---- boards --------------------------------------------------------------------------------- */

static void laySolved(Board *b, int mode, int n)
{
    int k, r, c, top = 0, bottom = n - 1, left = 0, right = n - 1;
    b->n = n;
    b->mode = mode;
    if (mode == MODE_SPIRAL)
    {
        /* clockwise from the top-left corner inwards */
        k = 0;
        while (top <= bottom && left <= right)
        {
            for (c = left; c <= right; c++) b->order[k++] = top * n + c;
            top++;
            for (r = top; r <= bottom; r++) b->order[k++] = r * n + right;
            right--;
            if (top <= bottom) for (c = right; c >= left; c--) b->order[k++] = bottom * n + c;
            bottom--;
            if (left <= right) for (r = bottom; r >= top; r--) b->order[k++] = r * n + left;
            left++;
        }
    }
    else
    {
        for (k = 0; k < n * n; k++)
        {
            r = k / n;
            c = k % n;
            switch (mode)
            {
                case MODE_UPSIDE_DOWN: b->order[k] = (n - 1 - r) * n + c; break;     /* rows from the bottom up */
                case MODE_COLUMNS:     b->order[k] = c * n + r; break;               /* column by column */
                case MODE_SNAKE:       b->order[k] = r * n + (r % 2 ? n - 1 - c : c); break;
                default:               b->order[k] = k; break;                       /* Classic, Picture, WorldCup */
            }
        }
    }
    for (k = 0; k < n * n; k++)
        b->cell[b->order[k]] = (k + 1) % (n * n);
    b->empty = b->order[n * n - 1];
}

static int isSolved(const Board *b)
{
    int k;
    for (k = 0; k < b->n * b->n - 1; k++)
        if (b->cell[b->order[k]] != k + 1)
            return 0;
    return 1;
}

/* Slides the tile in `cell` and those between it and the empty cell one cell towards it; returns the tiles moved. */
static int slide(Board *b, int cell)
{
    int n = b->n, e = b->empty, d, count;
    if (cell / n == e / n && cell != e)
        d = cell > e ? 1 : -1;
    else if (cell % n == e % n && cell != e)
        d = cell > e ? n : -n;
    else
        return 0;
    count = (cell - e) / d;
    for (; e != cell; e += d)
        b->cell[e] = b->cell[e + d];
    b->cell[e] = 0;
    b->empty = e;
    return count;
}

/* Random legal moves from the solved board; seed -1 means a random seed. Never solved when dealt. */
static void deal(Board *b, int mode, int n, int64_t seed)
{
    uint64_t s = seed == -1 ? timeSeed() : (uint64_t)seed;
    int done = 0, previous = -1, e, target;
    laySolved(b, mode, n);
    while (done < 100 * n * n || isSolved(b))
    {
        e = b->empty;
        switch (uniform(&s, 4))
        {
            case 0:  target = e % n > 0 ? e - 1 : -1; break;
            case 1:  target = e % n < n - 1 ? e + 1 : -1; break;
            case 2:  target = e >= n ? e - n : -1; break;
            default: target = e < n * (n - 1) ? e + n : -1; break;
        }
        if (target < 0 || target == previous)
            continue;
        previous = e;
        slide(b, target);
        done++;
    }
}

static int validSize(int n) { return n >= 3 && n <= 8; }
static int validMode(int mode) { return mode >= MODE_CLASSIC && mode <= MODE_WORLD_CUP; }

/* ---- game state (called with the lock held) ------------------------------------------------- */

/* Advances the countdown or the clock by the real time since the last tick. */
static void tick(double t)
{
    if (g.game && !g.paused)
    {
        if (g.countdown == 0)
            g.time += t - g.lastTick;
        else if (g.countdown < 4)
            g.countdownTime += t - g.lastTick;
    }
    g.lastTick = t;
}

static void snapshot(Events *e)
{
    const Board *b = &g.board;
    int i, tile;
    e->mode = b->mode;
    e->n = b->n;
    e->time = (float)g.time;
    e->moves = g.moves;
    e->worldCup = g.worldCup;
    for (i = 0; i < b->n * b->n; i++)
    {
        tile = b->cell[i];
        e->tiles[2 * i] = tile;
        e->tiles[2 * i + 1] = b->order[tile ? tile - 1 : b->n * b->n - 1];
    }
}

static void noEvents(Events *e)
{
    memset(e, 0, sizeof *e);
    e->paused = e->ready = -1;
}

static void keep(JNIEnv *env, jstring s, char *buf)
{
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    buf[0] = 0;
    if (chars)
    {
        strncpy(buf, chars, TEXT - 1);
        buf[TEXT - 1] = 0;
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* ---- calls into Java (never with the lock held) --------------------------------------------- */

static jmethodID method(JNIEnv *env, int cb)
{
    int c = g_callbacks[cb].cls;
    jclass local;
    jmethodID m;
    pthread_mutex_lock(&g_lock);
    if (!g_classes[c] && (local = (*env)->FindClass(env, g_classNames[c])) != NULL)
    {
        g_classes[c] = (*env)->NewGlobalRef(env, local);
        (*env)->DeleteLocalRef(env, local);
    }
    if (g_classes[c] && !g_methods[cb])
        g_methods[cb] = (*env)->GetStaticMethodID(env, g_classes[c], g_callbacks[cb].name, g_callbacks[cb].sig);
    m = g_methods[cb];
    pthread_mutex_unlock(&g_lock);
    return m;
}

/* Calls a static void callback; returns non-zero when a Java exception is pending. */
static int call(JNIEnv *env, int cb, ...)
{
    va_list args;
    jmethodID m = method(env, cb);
    if (!m)
        return 1;
    va_start(args, cb);
    (*env)->CallStaticVoidMethodV(env, g_classes[g_callbacks[cb].cls], m, args);
    va_end(args);
    return (*env)->ExceptionCheck(env);
}

static int callWithTiles(JNIEnv *env, const Events *e, int save)
{
    int count = save ? 2 * e->n * e->n : 16, r;
    jintArray tiles = (*env)->NewIntArray(env, count);
    if (!tiles)
        return 1;
    if (save)
    {
        (*env)->SetIntArrayRegion(env, tiles, 0, count, e->tiles);
        r = call(env, CB_SAVE, e->mode, e->n, (double)e->time, e->moves, 0.0, 0.0, tiles, e->worldCup);
    }
    else
    {
        int i, cells[16];
        for (i = 0; i < 16; i++)
            cells[i] = e->tiles[2 * i];
        (*env)->SetIntArrayRegion(env, tiles, 0, count, cells);
        r = call(env, CB_CALENDAR, e->n, tiles);
    }
    (*env)->DeleteLocalRef(env, tiles);
    return r;
}

static void fire(JNIEnv *env, const Events *e)
{
    if (e->paused >= 0 && call(env, CB_PAUSED, (jboolean)e->paused)) return;
    if (e->sendTime && call(env, CB_TIME, (double)e->time)) return;
    if (e->sendMoves && call(env, CB_MOVES, e->moves)) return;
    if (e->ready >= 0 && call(env, CB_READY, e->ready)) return;
    if (e->shakeOnce && call(env, CB_SHAKE_ONCE)) return;
    if (e->save && callWithTiles(env, e, 1)) return;
    if (e->shake && call(env, CB_SHAKE)) return;
    if (e->complete)
        call(env, CB_COMPLETE, e->mode, e->n, (double)e->time, e->moves, e->worldCup);
}

/* ---- natives -------------------------------------------------------------------------------- */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    pthread_mutexattr_t attributes;
    int cb;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_ERR;
    pthread_mutexattr_init(&attributes);
    pthread_mutexattr_settype(&attributes, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&g_lock, &attributes);
    pthread_mutexattr_destroy(&attributes);
    g.worldCup = g.dragCell = -1;
    laySolved(&g.board, MODE_CLASSIC, 4);
    /* FindClass here uses the class loader that loaded this library; whatever fails is retried later */
    for (cb = 0; cb < CB_COUNT; cb++)
        if (!method(env, cb))
            (*env)->ExceptionClear(env);
    return JNI_VERSION_1_6;
}

FN(void, onSurfaceCreated)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&g_lock);
    g.surfaceCreated = 1;
    pthread_mutex_unlock(&g_lock);
}

FN(void, onSurfaceChanged)(JNIEnv *env, jclass cls, jint width, jint height)
{
    pthread_mutex_lock(&g_lock);
    g.width = width;
    g.height = height;
    pthread_mutex_unlock(&g_lock);
}

FN(jdouble, onDrawFrame)(JNIEnv *env, jclass cls, jboolean screenshot)
{
    Events e;
    double t = now(), fps;
    noEvents(&e);
    pthread_mutex_lock(&g_lock);
    tick(t);
    if (g.game && !g.paused)
    {
        if (g.countdown == 4)
        {
            g.countdown = 3;
            g.countdownTime = 0;
            e.ready = 3;
        }
        else if (g.countdown > 0 && g.countdownTime >= 4 - g.countdown)
        {
            e.ready = --g.countdown;
            g.lastTimeReport = t;
        }
        else if (g.countdown == 0 && t - g.lastTimeReport >= 0.1)
        {
            e.sendTime = 1;
            g.lastTimeReport = t;
        }
    }
    if (g.fpsStart == 0 || t - g.fpsStart >= 1.0)
    {
        if (g.fpsStart != 0)
            g.fps = g.fpsFrames / (t - g.fpsStart);
        g.fpsStart = t;
        g.fpsFrames = 0;
    }
    g.fpsFrames++;
    fps = g.fps;
    snapshot(&e);
    pthread_mutex_unlock(&g_lock);
    fire(env, &e);
    return fps;
}

FN(void, onDestroy)(JNIEnv *env, jclass cls)
{
    Events e;
    noEvents(&e);
    pthread_mutex_lock(&g_lock);
    tick(now());
    e.save = g.game;
    snapshot(&e);
    pthread_mutex_unlock(&g_lock);
    fire(env, &e);
}

FN(void, setDisplayOrientation)(JNIEnv *env, jclass cls, jint orientation)
{
    pthread_mutex_lock(&g_lock);
    g.orientation = orientation;
    pthread_mutex_unlock(&g_lock);
}

FN(void, setPaused)(JNIEnv *env, jclass cls, jboolean paused)
{
    Events e;
    noEvents(&e);
    pthread_mutex_lock(&g_lock);
    if (g.game && g.paused != (paused != 0))
    {
        tick(now());
        g.paused = paused != 0;
        e.paused = g.paused;
        e.save = g.paused;
    }
    snapshot(&e);
    pthread_mutex_unlock(&g_lock);
    fire(env, &e);
}

FN(jboolean, isGamePaused)(JNIEnv *env, jclass cls)
{
    jboolean r;
    pthread_mutex_lock(&g_lock);
    r = g.game && g.paused;
    pthread_mutex_unlock(&g_lock);
    return r;
}

FN(jboolean, isGameActive)(JNIEnv *env, jclass cls)
{
    jboolean r;
    pthread_mutex_lock(&g_lock);
    r = g.game != 0;
    pthread_mutex_unlock(&g_lock);
    return r;
}

/* Called as loadGame(mode, size, worldCupIndex, time, moves, shiftX, shiftY, tiles, imageFileName). */
FN(jboolean, loadGame)(JNIEnv *env, jclass cls, jint mode, jint n, jint worldCup, jfloat time, jint moves,
                      jfloat shiftX, jfloat shiftY, jintArray tiles, jstring imageFileName)
{
    Events e;
    Board b;
    int values[2 * MAX_CELLS], seen[MAX_CELLS] = { 0 }, i;
    if (!validMode(mode) || !validSize(n) || !tiles || (*env)->GetArrayLength(env, tiles) != 2 * n * n)
        return JNI_FALSE;
    (*env)->GetIntArrayRegion(env, tiles, 0, 2 * n * n, values);
    laySolved(&b, mode, n);
    for (i = 0; i < n * n; i++)
    {
        if (values[2 * i] < 0 || values[2 * i] >= n * n || seen[values[2 * i]]++)
            return JNI_FALSE;
        b.cell[i] = values[2 * i];
        if (b.cell[i] == 0)
            b.empty = i;
    }
    noEvents(&e);
    pthread_mutex_lock(&g_lock);
    g.board = b;
    g.game = g.paused = 1;
    g.countdown = 0;
    g.time = time;
    g.moves = moves;
    g.worldCup = worldCup;
    g.dragCell = -1;
    g.lastTick = now();
    keep(env, imageFileName, g.imageFile);
    e.paused = 1;
    e.sendTime = e.sendMoves = 1;
    snapshot(&e);
    pthread_mutex_unlock(&g_lock);
    fire(env, &e);
    return JNI_TRUE;
}

/* Called as fillMatrix(mode, size). */
FN(void, fillMatrix)(JNIEnv *env, jclass cls, jint mode, jint n)
{
    pthread_mutex_lock(&g_lock);
    if (validMode(mode) && validSize(n))
        laySolved(&g.board, mode, n);
    g.game = g.paused = g.countdown = g.moves = 0;
    g.time = 0;
    g.worldCup = g.dragCell = -1;
    pthread_mutex_unlock(&g_lock);
}

FN(void, startNewGame)(JNIEnv *env, jclass cls, jint mode, jint n, jint seed, jstring imageFileName)
{
    Events e;
    if (mode == MODE_WORLD_CUP && !validSize(n))
        n = 4;  /* every day's puzzle is 4x4; the World Cup dialog passes 0 before its info arrived */
    if (!validMode(mode) || !validSize(n))
        return;
    noEvents(&e);
    pthread_mutex_lock(&g_lock);
    deal(&g.board, mode, n, seed);
    if (g.game && g.paused)
        e.paused = 0;  /* the pause tint of the previous game goes */
    g.game = 1;
    g.paused = 0;
    g.countdown = 4;
    g.time = 0;
    g.moves = 0;
    g.worldCup = mode == MODE_WORLD_CUP ? seed : -1;
    g.dragCell = -1;
    g.lastTick = now();
    keep(env, imageFileName, g.imageFile);
    e.sendTime = e.sendMoves = e.save = 1;
    snapshot(&e);
    pthread_mutex_unlock(&g_lock);
    fire(env, &e);
}

FN(void, beginDrag)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    jmethodID m = method(env, CB_OFFSET);
    float offset, top, side;
    if (!m)
        return;
    offset = (*env)->CallStaticFloatMethod(env, g_classes[g_callbacks[CB_OFFSET].cls], m);
    if ((*env)->ExceptionCheck(env))
        return;
    pthread_mutex_lock(&g_lock);
    /* the game field: a square as wide as the surface, centred and moved down by the offset */
    side = (float)g.width;
    top = (g.height - g.width) / 2.0f + offset;
    g.dragCell = -1;
    if (side > 0 && x >= 0 && x < side && y >= top && y < top + side)
    {
        int row = (int)((y - top) * g.board.n / side), column = (int)(x * g.board.n / side);
        if (row < g.board.n && column < g.board.n)
            g.dragCell = row * g.board.n + column;
    }
    pthread_mutex_unlock(&g_lock);
}

FN(void, drag)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    /* tiles move when the drag ends; nothing is drawn in between */
}

FN(void, endDrag)(JNIEnv *env, jclass cls, jfloat x, jfloat y)
{
    Events e;
    int moved;
    noEvents(&e);
    pthread_mutex_lock(&g_lock);
    if (g.dragCell >= 0 && g.game && !g.paused && g.countdown == 0 && (moved = slide(&g.board, g.dragCell)) > 0)
    {
        tick(now());
        g.moves += moved;
        e.sendMoves = e.shakeOnce = 1;
        if (isSolved(&g.board))
        {
            g.game = 0;
            e.shake = e.complete = 1;
        }
        else
            e.save = 1;
    }
    g.dragCell = -1;
    snapshot(&e);
    pthread_mutex_unlock(&g_lock);
    fire(env, &e);
}

FN(void, setSoundTheme)(JNIEnv *env, jclass cls, jstring theme, jfloat volume)
{
    pthread_mutex_lock(&g_lock);
    keep(env, theme, g.soundTheme);
    g.soundVolume = volume;
    pthread_mutex_unlock(&g_lock);
}

FN(void, setSoundEnabled)(JNIEnv *env, jclass cls, jboolean enabled)
{
    pthread_mutex_lock(&g_lock);
    g.soundEnabled = enabled;
    pthread_mutex_unlock(&g_lock);
}

/* Called with (scale, shiftX, shiftY, oneTileSkin, numberColor, diffuse, mix, normal map paths). */
FN(void, setTileSkin)(JNIEnv *env, jclass cls, jfloat a, jfloat b, jfloat c, jboolean flag, jlong value,
                     jstring diffuse, jstring mix, jstring normal)
{
    pthread_mutex_lock(&g_lock);
    g.tileSkin[0] = a;
    g.tileSkin[1] = b;
    g.tileSkin[2] = c;
    g.tileSkinFlag = flag;
    g.tileSkinValue = value;
    keep(env, diffuse, g.tileSkinFiles[0]);
    keep(env, mix, g.tileSkinFiles[1]);
    keep(env, normal, g.tileSkinFiles[2]);
    pthread_mutex_unlock(&g_lock);
}

FN(void, setTileModel)(JNIEnv *env, jclass cls, jstring fileName, jfloat a, jfloat b, jfloat c)
{
    pthread_mutex_lock(&g_lock);
    keep(env, fileName, g.tileModelFile);
    g.tileModel[0] = a;
    g.tileModel[1] = b;
    g.tileModel[2] = c;
    pthread_mutex_unlock(&g_lock);
}

FN(void, setTableSkin)(JNIEnv *env, jclass cls, jfloat scale, jstring fileName)
{
    pthread_mutex_lock(&g_lock);
    g.tableSkin = scale;
    keep(env, fileName, g.tableSkinFile);
    pthread_mutex_unlock(&g_lock);
}

static uint64_t randomBelow(uint64_t max)
{
    uint64_t r;
    pthread_mutex_lock(&g_lock);
    if (!g.randomSeeded)
    {
        g.random = timeSeed();
        g.randomSeeded = 1;
    }
    r = uniform(&g.random, max);
    pthread_mutex_unlock(&g_lock);
    return r;
}

FN(jint, random)(JNIEnv *env, jclass cls, jint max)
{
    return max > 0 ? (jint)randomBelow((uint64_t)max) : 0;
}

FN(jlong, randoml)(JNIEnv *env, jclass cls, jlong max)
{
    return max > 0 ? (jlong)randomBelow((uint64_t)max) : 0;
}

/* Called with a day index since 2021-04-01; answers at once with the board startNewGame(6, 4, day) deals. */
FN(void, requestCalendarPuzzleInfo)(JNIEnv *env, jclass cls, jlong day)
{
    Events e;
    Board b;
    noEvents(&e);
    pthread_mutex_lock(&g_lock);
    deal(&b, MODE_WORLD_CUP, 4, (int32_t)day);
    pthread_mutex_unlock(&g_lock);
    e.n = 4;
    for (int i = 0; i < 16; i++)
        e.tiles[2 * i] = b.cell[i];
    callWithTiles(env, &e, 0);
}
