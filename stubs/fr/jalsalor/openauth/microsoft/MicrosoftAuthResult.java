/*
 * Stand-in for the Microsoft sign-in library, which no registry serves: the account that signed in and its
 * tokens. The id and xuid are derived from the account name.
 */
package fr.jalsalor.openauth.microsoft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MicrosoftAuthResult
{
    private final Profile profile;
    private final String accessToken;
    private final String refreshToken;
    private final String xuid;

    MicrosoftAuthResult(String name, String accessToken, String refreshToken)
    {
        // The id is a name-based UUID here, so a given name always gets the same id and xuid,
        // unlike the library, where both come from the account's online profile.
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.profile = new Profile(name, id.toString().replace("-", ""));
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.xuid = Long.toUnsignedString(id.getLeastSignificantBits());
    }

    public Profile getProfile()
    {
        return profile;
    }

    public String getAccessToken()
    {
        return accessToken;
    }

    public String getRefreshToken()
    {
        return refreshToken;
    }

    public String getXuid()
    {
        return xuid;
    }

    public String getClientId()
    {
        return "signin-stand-in";
    }

    public static class Profile
    {
        private final String name;
        private final String id;

        Profile(String name, String id)
        {
            this.name = name;
            this.id = id;
        }

        public String getName()
        {
            return name;
        }

        public String getId()
        {
            return id;
        }
    }
}
