package com.mojang.authlib.yggdrasil;

import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.minecraft.MinecraftSessionService;
import java.net.Proxy;

/** Stand-in for authlib's YggdrasilAuthenticationService: hands out services that contact no server. */
public class YggdrasilAuthenticationService {
    public YggdrasilAuthenticationService(Proxy proxy, String clientToken) {
    }

    /**
     * Returns an empty implementation, whereas authlib returns one that calls the session servers.
     */
    public MinecraftSessionService createMinecraftSessionService() {
        return new MinecraftSessionService() {
        };
    }

    public GameProfileRepository createProfileRepository() {
        return new GameProfileRepository() {
        };
    }
}
