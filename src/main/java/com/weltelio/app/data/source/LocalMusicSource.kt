/*
 * Scans the music directory afresh on each search and featured call, so both follow what is on
 * disk now and no listing is kept between calls. songs() builds the list that search filters and
 * featured wraps into one playlist, and streamUrl turns a song's id back into a file URI.
 */
package com.weltelio.app.data.source

import com.weltelio.app.data.model.MusicPlaylist
import com.weltelio.app.data.model.MusicSourceInfo
import com.weltelio.app.data.model.Song
import com.weltelio.app.data.setting
import java.io.File

/**
 * The audio files under the setting weltelio.musicDir (default ~/Music); a file named
 * "Artist - Title.mp3" gives its artist and title, and its path is the song id.
 */
class LocalMusicSource : MusicSource {
    override val info = MusicSourceInfo("local", "本地音乐")

    private fun songs(): List<Song> {
        val dir = File(setting("weltelio.musicDir", "${System.getProperty("user.home")}/Music"))
        // Sorting by path keeps the order the same from one scan to the next.
        return dir.walkTopDown()
            .filter { it.isFile && it.extension.lowercase() in AUDIO_EXTENSIONS }
            .sortedBy { it.path }
            .map { file ->
                val name = file.nameWithoutExtension
                // A name without " - " gives no artist and the whole name as title: "Intro.mp3"
                // becomes title "Intro" by 未知歌手, while "A - B - C" splits at the first separator
                // into artist "A" and title "B - C".
                val artist = name.substringBefore(" - ", "").trim()
                Song(
                    id = file.absolutePath,
                    title = name.substringAfter(" - ").trim(),
                    artist = artist.ifEmpty { "未知歌手" },
                    sourceId = info.id,
                    album = file.parentFile?.name.orEmpty(),
                )
            }
            .toList()
    }

    override suspend fun search(keyword: String): List<Song> {
        val trimmed = keyword.trim()
        // Matches the file name, not the parsed title or artist, so a keyword spanning " - " still
        // hits; a blank keyword lists every file.
        return songs().filter { trimmed.isEmpty() || File(it.id).nameWithoutExtension.contains(trimmed, ignoreCase = true) }
    }

    /**
     * This only works because the id is the file's absolute path.
     */
    override suspend fun streamUrl(song: Song): String = File(song.id).toURI().toString()

    override suspend fun featured(): List<MusicPlaylist> {
        val songs = songs()
        // An empty folder gives no playlist at all rather than an empty one.
        return if (songs.isEmpty()) emptyList()
        else listOf(MusicPlaylist(id = "local:all", title = "本地音乐", sourceId = info.id, subtitle = "${songs.size} 首本地歌曲", songs = songs))
    }

    private companion object {
        /**
         * Compared after lowercasing, so "SONG.MP3" counts too.
         */
        val AUDIO_EXTENSIONS = setOf("mp3", "flac", "m4a", "aac", "ogg", "wav", "ape", "opus")
    }
}
