package com.welvilix.trc.marketdata.sbe.common.server;

import com.welvilix.trc.marketdata.sbe.common.ExecutorGroup;
import com.welvilix.trc.marketdata.sbe.common.SbeNettyClientCallback;
import com.welvilix.trc.marketdata.sbe.common.enums.LogLevel;
import com.welvilix.trc.marketdata.sbe.common.exceptions.SbeNettyServerException;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelOption;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.logging.LoggingHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Netty based SBE server that binds to a single port and accepts incoming client connections.
 * Messages received from clients are passed to the callback provided in the constructor.
 */
public class SbeNettyServer {
    private static final Logger LOGGER = LoggerFactory.getLogger(SbeNettyServer.class);

    private final int port;
    private final SbeNettyClientCallback callback;
    /**
     * Read without the lock by isRunning(); changed only inside the synchronized start and stop.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Set by start and read by stop to reach the event loop group.
     */
    private ServerSettings settings = null;
    private ExecutorGroup processingExecutorGroup = null;

    /**
     * Creates a new server instance that will be ready to fire up once {@link #start(ServerSettings)} is invoked.
     * Callbacks are executed on a processing executor group whose size is set by
     * {@link ServerSettings#getProcessingThreadCount()}.
     *
     * @param port the port on which the server will listen for incoming connections
     * @param callback the callback handler responsible for handling new messages received from clients
     */
    public SbeNettyServer(int port, SbeNettyClientCallback callback) {
        this.port = port;
        this.callback = callback;
    }

    /**
     * Starts the server and binds to the specified port. An exception will be thrown if the server cannot be
     * started up properly; this is most commonly the case because either port is invalid, or has already been bound.
     *
     * @param settings an instance of {@link ServerSettings} that define important connection properties and starting
     *                 methods; if the group has already been dead, a {@link SbeNettyServerException} is thrown
     * @throws SbeNettyServerException if the event loop group is shut down, the server is already running or the
     *                                 port cannot be bound
     * @throws NullPointerException if {@link ServerSettings} is {@code null}
     */
    public synchronized void start(ServerSettings settings) {
        // A group that is shut down cannot be reused, and stop() shuts it down, so a restart needs
        // settings with a fresh group.
        if (settings.getEventLoopGroup().isShutdown() || settings.getEventLoopGroup().isShuttingDown() ||
                settings.getEventLoopGroup().isTerminated()) {
            throw new SbeNettyServerException("Event loop group is shutdown");
        }

        if (isRunning.get()) {
            throw new SbeNettyServerException("Server is already running");
        }

        // Counts below one fall back to a single processing thread; for example, 0 and -3 both
        // become 1.
        int processingThreadCount = Math.max(settings.getProcessingThreadCount(), 1);
        this.settings = settings;
        this.processingExecutorGroup = ExecutorGroup.create(processingThreadCount);

        ServerBootstrap bootstrap = new ServerBootstrap();
        bootstrap.group(settings.getEventLoopGroup());
        bootstrap.channel(NioServerSocketChannel.class);
        // Child options apply to accepted client sockets. Nagle is off, keep-alive probes are on,
        // and linger 0 makes close reset the connection instead of waiting to flush.
        bootstrap.childOption(ChannelOption.TCP_NODELAY, true);
        bootstrap.childOption(ChannelOption.SO_REUSEADDR, true);
        bootstrap.childOption(ChannelOption.SO_KEEPALIVE, true);
        bootstrap.childOption(ChannelOption.SO_LINGER, 0);

        if (settings.getLogLevel() != LogLevel.DISABLED) {
            // Added to the listening channel only, not to client pipelines.
            bootstrap.handler(new LoggingHandler(settings.getLogLevel().getNettyLogLevel()));
        }

        bootstrap.childHandler(new ServerChannelInitializer(settings, processingExecutorGroup, callback));

        try {
            LOGGER.info("Starting server on port '{}'", port);

            // Blocks until the bind finishes; any failure is wrapped in SbeNettyServerException
            // and leaves isRunning false.
            ChannelFuture future = bootstrap.bind(port).syncUninterruptibly();
            if (!future.isSuccess()) {
                throw new Exception(future.cause());
            }

            // Marked running only after a successful bind.
            isRunning.set(true);
        } catch (Exception ex) {
            LOGGER.error("Failed to start server on port '{}'. Reason='{}'", port, ex);
            throw new SbeNettyServerException("Failed to start server on port '" + port + "'", ex);
        }
    }

    /**
     * Returns {@code true} if the service is running, {@code false} otherwise.
     */
    public boolean isRunning() {
        return isRunning.get();
    }

    /**
     * Stop the netty server, shutting down its event loop group and processing executors.
     */
    public synchronized void stop() throws InterruptedException {
        // Does nothing if the server was never started or is already stopped.
        if (isRunning.get() && settings != null) {
            LOGGER.info("Stopping server on port '{}'", port);
            // Waits for the event loop group to terminate before the processing executors are shut
            // down.
            settings.getEventLoopGroup().shutdownGracefully().sync();
            processingExecutorGroup.shutdown();
            isRunning.set(false);
        }
    }
}
